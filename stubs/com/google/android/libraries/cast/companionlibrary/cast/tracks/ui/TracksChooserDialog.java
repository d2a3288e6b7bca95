// Stand-in for the Cast Companion Library fork's cast.tracks.ui.TracksChooserDialog (not served
// here): lets the user pick the subtitle track of the cast media.
package com.google.android.libraries.cast.companionlibrary.cast.tracks.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the selected device's service for the media's tracks ("getTracks": a list of maps with
 * id, type, language, name and active) and lists the text tracks after a "none" row, the active
 * one checked. OK sends "changeTracks" with {"text": chosen id, or -1 for none}.
 */
public class TracksChooserDialog extends DialogFragment {
    private static final String ARG_MEDIA = "media";

    private final ArrayList<Map<String, Object>> mTextTracks = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mList;

    public static TracksChooserDialog newInstance(MediaInfo mediaInfo) {
        TracksChooserDialog dialog = new TracksChooserDialog();
        Bundle args = new Bundle();
        args.putBundle(ARG_MEDIA, Utils.mediaInfoToBundle(mediaInfo));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        mAdapter.add("Aucun");
        mList = new ListView(getActivity());
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(mAdapter);
        mList.setItemChecked(0, true);
        requestTracks();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Sous-titres")
                .setView(mList)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checked = mList.getCheckedItemPosition();
                        Object id = checked > 0 ? mTextTracks.get(checked - 1).get("id") : -1;
                        Map<String, Object> selection = new HashMap<>();
                        selection.put("text", id);
                        send("changeTracks", selection, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void requestTracks() {
        send("getTracks", null, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object tracks) {
                if (!(tracks instanceof List) || mAdapter == null) {
                    return;
                }
                for (Object o : (List<?>) tracks) {
                    if (o instanceof Map && "text".equals(((Map<?, ?>) o).get("type"))) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> track = (Map<String, Object>) o;
                        mTextTracks.add(track);
                        String name = (String) track.get("name");
                        mAdapter.add(TextUtils.isEmpty(name) ? String.valueOf(track.get("language")) : name);
                        if (Boolean.TRUE.equals(track.get("active"))) {
                            mList.setItemChecked(mTextTracks.size(), true);
                        }
                    }
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }

    private void send(String method, Object payload, ResponseListener<Object> listener) {
        ConnectableDevice device = VideoCastManager.getInstance().getSelectedDevice();
        String name = device != null ? device.getConnectedServiceNames() : null;
        DeviceService service = device != null && name != null ? device.getServiceByName(name) : null;
        if (service == null) {
            return;
        }
        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<>(service, null, payload,
                listener != null ? listener : new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
        command.setHttpMethod(method);
        command.send();
    }
}
