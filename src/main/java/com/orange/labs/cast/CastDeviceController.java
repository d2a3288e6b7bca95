/*
 * Keeps one cast device linked over two websockets, one for commands and one for events, and turns
 * the JSON they carry into callbacks. connect opens both sockets, and each socket's listener calls
 * handleConnected. handleConnected reports onConnected and starts two timers only once both
 * sockets are up, and reports a failure when one is up and the other has stopped trying. Text from
 * either socket goes through handleMessage, which routes player command replies into the cached
 * volume and mute state, and routes application messages to the per-namespace callbacks. A ping
 * timer drops the link after repeated missing pongs, and a DIAL timer polls whether the current
 * application still runs. disconnect and the error paths cancel both timers and close and clear
 * both clients.
 */
package com.orange.labs.cast;

import android.content.Context;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.Utils;
import com.orange.labs.cast.common.mediarouter.media.MediaRouter;
import com.orange.labs.cast.common.mediarouter.media.MediaRouter.RouteInfo;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.WebSocketClient;
import com.orange.labs.cast.network.WebSocketClientFactory;
import com.orange.labs.cast.network.cavium.CaviumCommandsBuilder;
import com.orange.labs.cast.network.dial.DialRestClient;
import com.orange.labs.cast.network.dial.responses.ApplicationDetails;
import com.orange.labs.cast.network.oramp.OrampCommandsBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class CastDeviceController
{
	private static final String TAG = "CastDeviceController";
	/**
	 * Outgoing volume, mute and info messages use this namespace through mNamespace. It is also
	 * the only namespace whose incoming application messages update volume and mute in
	 * handleOrampMessage.
	 */
	private static final String DEFAULT_NAMESPACE = "com.orange.cast.media";
	/**
	 * Listener for this controller events
	 */
	public interface CastCallbacks
	{
		public void onConnected();
		public void onConnectionFailed(ConnectionResult result);
		public void onConnectionSuspended(int cause);
		public void onApplicationDisconnected(int statusCode);
		public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata);
		public void onApplicationStatusChanged();
		public void onVolumeChanged();
		public void onMuteChanged();
	}


	private Context mContext;
	private CastDevice mCastDevice;
	private CastCallbacks mCallbacks;
	private WebSocketClientFactory mWebSocketClientFactory;
	private WebSocketClient mWebSocketCommandsClient = null;
	private WebSocketClient mWebSocketEventsClient = null;
	/**
	 * True from connectCommandsWebSockets until the commands socket reports a disconnect or
	 * disconnectSocket runs. handleConnected reads it to tell whether the commands socket may
	 * still come up.
	 */
	private boolean isWSCmdsConnecting = false;
	private boolean isWSEventsConnecting = false;
	/**
	 * Set once both sockets are connected. It decides whether a later socket drop reports
	 * onConnectionSuspended, and whether an events socket drop reports a failed connection
	 * instead.
	 */
	private boolean isReady = false;
	/**
	 * Metadata of the application currently running on the device.
	 */
	private ApplicationMetadata applicationMetadata = null;
	/**
	 * Keep the status of the application : 'connected' or 'disconnected'
	 */
	private String mApplicationStatus = "disconnected";
	/**
	 * A map of namespace and callback to notify
	 */
	private HashMap<String, Cast.MessageReceivedCallback> messageReceivedCallback = new HashMap<>();
	/**
	 * Last known mute state of the device.
	 */
	private boolean isMuted = false;
	/**
	 * Last known volume of the device.
	 */
	private double mVolume = 0;

	private String mNamespace = DEFAULT_NAMESPACE;

	private Timer mPingPongTimer;
	private TimerTask mPingPongTask;
	/**
	 * Pings sent since the last pong: incremented after each ping and reset to zero by handlePong.
	 */
	private int mMissedPong = 0;

	private Timer mDialAppStatusTimer;
	private TimerTask mDialAppStatusTask;
	private enum Error
	{
		PING_PONG
	}


	/**
	 *
	 * @param context The application context.
	 * @param device The cast device.
	 * @param callbacks A callback to receive notification from this cast controller.
	 * @param webSocketClientFactory A webSocketClient factory.
	 */
	public CastDeviceController(Context context, CastDevice device, CastCallbacks callbacks, WebSocketClientFactory webSocketClientFactory)
	{
		OCastLog.d(TAG, "Creating cast controller with device @ " + device.getIpAddress());

		this.mContext = context;
		this.mCastDevice = device;
		this.mCallbacks = callbacks;
		this.mWebSocketClientFactory = webSocketClientFactory;

		// Both timers are created once per controller, and their tasks are only scheduled in
		// handleConnected.
		mPingPongTimer = new Timer("pingpong");
		mPingPongTask = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					// remove device if pong not received
					if (mMissedPong >= 3)
					{
						OCastLog.e(TAG, "Ping-pong timer failed: too much failure");
						// notify the matching route as lost
						List<RouteInfo> routes = MediaRouter.getInstance(mContext).getRoutes();
						Iterator<RouteInfo> iter = routes.iterator();
						while (iter.hasNext())
						{
							RouteInfo route = iter.next();
							// Routes are matched to this device by friendly name, so every route
							// with the same name is reported lost.
							if (mCastDevice.getFriendlyName().equals(route.getName()))
							{
								MediaRouter.getInstance(mContext).notifyRouteLost(route);
							}
						}
						// The route loss is announced before disconnectOnError cancels both
						// timers, so this task does not run again.
						disconnectOnError(Error.PING_PONG);
						return;
					}
					else
					{
						// send ping
						mWebSocketCommandsClient.sendPing();
						// The counter goes up after each send. With ticks at 0, 5 and 10 s and no
						// pong, it reaches 3 after the third ping, and the tick at 15 s drops the
						// device.
						mMissedPong += 1;
					}
				}
				catch (Exception e)
				{
					// Any exception, such as a send on a cleared client, stops only the ping
					// timer; DIAL polling keeps its own timer.
					mPingPongTimer.cancel();
				}
			}
		};

		mDialAppStatusTimer = new Timer("dialappstatus");
		mDialAppStatusTask = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					checkDialAppStatus();
				}
				catch (Exception e)
				{
					// An exception escaping checkDialAppStatus ends DIAL polling for this
					// controller.
					mDialAppStatusTimer.cancel();
				}
			}
		};
	}


	/**
	 * Connect websocket connections
	 */
	public void connect()
	{
		// open websocket
		OCastLog.d(TAG, "Initializing websockets connections...");
		connectCommandsWebSockets();
		connectEventsWebSockets();
	}


	private void connectCommandsWebSockets()
	{
		// The URL is built from the device's IP host address and the commands path, and this
		// listener receives its connect, message, disconnect and pong events.
		mWebSocketCommandsClient = mWebSocketClientFactory.getInstance(mCastDevice.getIpAddress()
				.getHostAddress(), WS_COMMANDS_PATH, mWebSocketCommandsConnectionListener);
		OCastLog.d(TAG, "Connecting to websockets commands server : " + mWebSocketCommandsClient.getUrl());
		// The flag is set before connect() so a callback fired from inside connect already sees
		// the socket as connecting.
		isWSCmdsConnecting = true;
		mWebSocketCommandsClient.connect();
	}


	/**
	 * Open the connection to the events websocket
	 */
	private void connectEventsWebSockets()
	{
		mWebSocketEventsClient = mWebSocketClientFactory.getInstance(mCastDevice.getIpAddress()
				.getHostAddress(), WS_EVENTS_PATH, mWebSocketEventsConnectionListener);
		OCastLog.d(TAG, "Connecting to websockets events server : " + mWebSocketEventsClient.getUrl());
		isWSEventsConnecting = true;
		mWebSocketEventsClient.connect();
	}


	/**
	 * Check if both websockets are connected.
	 * @return {@code true} if both websockets are connected,
	 * 			{@code false} otherwise.
	 */
	public boolean isConnected()
	{
		// Both null checks are needed because disconnectSocket clears the clients.
		return mWebSocketCommandsClient != null && mWebSocketCommandsClient.isConnected()
				&& mWebSocketEventsClient != null && mWebSocketEventsClient.isConnected();
	}


	/**
	 * The current time is used as sequence number.
	 * @return The sequence number.
	 */
	public long getSequence()
	{
		// Two calls within the same millisecond return the same number.
		return System.currentTimeMillis();
	}


	/**
	 * Sends a message on the commands websocket
	 * @param message the message to send
	 * @return The status of message sending operation
	 */
	public PendingResult<Status> sendMessage(String message)
	{
		// The send happens right away; the returned PendingResult only replays its outcome. await
		// returns without waiting and ignores the timeout, and setResultCallback calls the
		// callback synchronously on the caller's thread. A null client, before connect or after a
		// disconnect, yields the failure status instead of throwing.
		final Status success = new Status(0);
		final Status failed = new Status(2100);
		// The field is read once, so the null check and the send use the same client.
		final WebSocketClient client = mWebSocketCommandsClient;
		final Status status = client != null && client.send(message) ? success : failed;
		return new PendingResult<Status>()
		{
			@Override
			public Status await()
			{
				return status;
			}

			@Override
			public Status await(long timeout, TimeUnit unit)
			{
				return await();
			}

			@Override
			public void setResultCallback(ResultCallback<Status> callback, long timeout, TimeUnit tu)
			{
				callback.onResult(status);
			}

			@Override
			public void setResultCallback(ResultCallback<Status> callback)
			{
				setResultCallback(callback, 0, null);
			}
		};
	}


	/**
	 *
	 * @param namespace the namespace of the message
	 * @param message the message to be sent by this CastDevice
	 * @return The status of message sending operation
	 */
	public PendingResult<Status> sendMessage(String namespace, String message)
	{
		// Wraps the payload with a time-based sequence number, the namespace and the id from
		// Utils.getUID before it goes to the commands socket.
		String caviumMessage = OrampCommandsBuilder.buildCaviumMessage(getSequence(), message, namespace, Utils.getUID(mContext));
		return sendMessage(caviumMessage);
	}


	/**
	 * Stop the timers and close the sockets
	 */
	private void disconnectSocket()
	{
		mPingPongTimer.cancel();
		mDialAppStatusTimer.cancel();
		// Clients are closed and cleared whether connected or still connecting.
		if (mWebSocketCommandsClient != null)
		{
			isWSCmdsConnecting = false;
			// Each client is disconnected before the field is cleared; later sends then return the
			// failure status.
			mWebSocketCommandsClient.disconnect();
			mWebSocketCommandsClient = null;
		}
		if (mWebSocketEventsClient != null)
		{
			isWSEventsConnecting = false;
			mWebSocketEventsClient.disconnect();
			mWebSocketEventsClient = null;
		}
	}


	/**
	 * Disconnect websocket connections
	 */
	public void disconnect()
	{
		disconnectSocket();
		// A deliberate disconnect reports cause 1, while the error and unexpected-loss paths
		// report cause 2.
		mCallbacks.onConnectionSuspended(1);
	}


	private void disconnectOnError(Error error)
	{
		disconnectSocket();
		mCallbacks.onConnectionSuspended(2);
	}


	/**
	 * Runs on each socket's onConnect. If commands connects first while events is still
	 * connecting, neither branch matches and it waits. When events connects, the first branch
	 * runs. If commands connects after the events socket has already stopped connecting, the
	 * failure branch fires.
	 */
	private void handleConnected()
	{
		if (mWebSocketCommandsClient.isConnected() && mWebSocketEventsClient.isConnected())
		{
			mCallbacks.onConnected();
			isReady = true;
			// Pinging starts at once and the DIAL check after 2 s; both then repeat every 5 s.
			mPingPongTimer.scheduleAtFixedRate(mPingPongTask, 0, 5000);
			mDialAppStatusTimer.scheduleAtFixedRate(mDialAppStatusTask, 2000, 5000);
		}
		else if ((mWebSocketCommandsClient.isConnected() && !isWSEventsConnecting)
				|| (mWebSocketEventsClient.isConnected() && !isWSCmdsConnecting))
		{
			mCallbacks.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
		}
	}


	/**
	 * Called when either socket closes with a non-zero code. Suspension is reported only if the
	 * link had become ready, and clearing isReady keeps the second socket's close from reporting
	 * it again.
	 */
	private void handleDisconnected()
	{
		mPingPongTimer.cancel();
		mDialAppStatusTimer.cancel();
		if (isReady)
		{
			isReady = false;
			MediaRouter.getInstance(mContext).getRoutes();
			mCallbacks.onConnectionSuspended(2);
		}
	}

	private void handlePong(String data)
	{
		// Any pong, from either socket and whatever its payload, resets the miss count.
		mMissedPong = 0;
	}


	private static final String WS_COMMANDS_PATH = "wscommands";
	private WebSocketClient.Listener mWebSocketCommandsConnectionListener = new WebSocketClient.Listener()
	{
		@Override
		public void onConnect()
		{
			OCastLog.d(TAG, "Client is now connected to websockets commands server");
			handleConnected();
		}

		@Override
		public void onMessage(String message)
		{
			handleMessage(message);
		}

		@Override
		public void onMessage(byte[] data)
		{
			try
			{
				// Binary frames are decoded as UTF-8 and handled exactly like text frames.
				onMessage(new String(data, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnect(int code, String reason)
		{
			OCastLog.d(TAG, "Client has been disconnected from websockets commands server");
			isWSCmdsConnecting = false;
			// Code 0 is treated as a normal close: no timers are cancelled and no callback is
			// fired.
			if (code != 0)
			{
				handleDisconnected();
			}
		}

		@Override
		public void onPongReceived(String s)
		{
			handlePong(s);
		}
	};


	private static final String WS_EVENTS_PATH = "wsevents";
	private WebSocketClient.Listener mWebSocketEventsConnectionListener = new WebSocketClient.Listener()
	{
		@Override
		public void onConnect()
		{
			OCastLog.d(TAG, "Client is now connected to websockets events server");
			handleConnected();
		}

		@Override
		public void onMessage(String message)
		{
			handleMessage(message);
		}

		@Override
		public void onMessage(byte[] data)
		{
			try
			{
				onMessage(new String(data, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnect(int code, String reason)
		{
			OCastLog.d(TAG, "Client has been disconnected from websockets events server");
			isWSEventsConnecting = false;
			// If the events socket closes before the link is ready while commands is up, the
			// connection is reported failed.
			if (!isReady && mWebSocketCommandsClient != null && mWebSocketCommandsClient.isConnected())
			{
				mCallbacks.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
			}
			if (code != 0)
			{
				handleDisconnected();
			}
		}

		@Override
		public void onPongReceived(String s)
		{
			handlePong(s);
		}
	};


	/**
	 * Keep a callback according to the namespace for notification
	 * @param namespace the namespace to listen to
	 * @param callbacks the callback to notify
	 */
	public void addMessageReceivedCallback(String namespace, Cast.MessageReceivedCallback callbacks)
	{
		OCastLog.i(TAG, "new registered callback for " + namespace);
		// One callback per namespace; registering again replaces the earlier one.
		messageReceivedCallback.put(namespace, callbacks);
	}


	/**
	 * Remove the call back form the notification list
	 * @param namespace the namespace of the callback to remove
	 */
	public void removeMessageReceivedCallback(String namespace)
	{
		OCastLog.i(TAG, "unregistering callback for " + namespace);
		messageReceivedCallback.remove(namespace);
	}


	/**
	 * Get the current status of the application
	 */
	public String getApplicationStatus()
	{
		return mApplicationStatus;
	}


	/**
	 * Set the volume of the device
	 *
	 * @param volume The new volume level.
	 */
	public void setDeviceVolume(double volume)
	{
		// mVolume is not changed here; it changes only when the device's reply reaches
		// handleVolume.
		sendMessage(mNamespace, OrampCommandsBuilder.buildVolumeMessage(volume));
	}

	/**
	 * Get the current volume of the device
	 */
	public double getDeviceVolume()
	{
		return mVolume;
	}

	private void handleVolume(double volume)
	{
		// Only an actual change is stored and notified, so repeated equal reports fire no
		// callbacks.
		if (volume != mVolume)
		{
			OCastLog.d(TAG, "new volume " + volume);
			mVolume = volume;
			// Notify received event to application
			mCallbacks.onVolumeChanged();
			// Notify the matching route of the volume change
			List<RouteInfo> routes = MediaRouter.getInstance(mContext).getRoutes();
			Iterator<RouteInfo> iter = routes.iterator();
			while (iter.hasNext())
			{
				RouteInfo route = iter.next();
				if (mCastDevice.getFriendlyName().equals(route.getName()))
				{
					// The route gets an integer percent: 0.45 becomes 45, and the cast truncates,
					// so 0.457 also becomes 45.
					MediaRouter.getInstance(mContext).notifyRouteVolumeChanged(route, (int) (volume * 100));
				}
			}
		}
	}


	/**
	 * Set the mute state of the device
	 */
	public void setDeviceMute(boolean isMuted)
	{
		// The mute command is still wrapped by sendMessage in the namespace envelope, and isMuted
		// changes only once a reply arrives.
		String message = CaviumCommandsBuilder.buildMute(getSequence(), isMuted);
		sendMessage(mNamespace, message);
	}


	/**
	 * Get the mute state of the device
	 */
	public boolean getDeviceMuteState()
	{
		return isMuted;
	}

	private void handleMute(boolean muted)
	{
		if (muted != isMuted)
		{
			OCastLog.d(TAG, "new mute state: " + (muted ? "muted" : "not muted"));
			isMuted = muted;
			mCallbacks.onMuteChanged();
		}
	}


	/**
	 * Requests information from the device
	 */
	public void requestStatus()
	{
		sendMessage(mNamespace, OrampCommandsBuilder.buildInfoMessage());
	}


	/**
	 * Set all information about current application
	 */
	public void  setApplicationMetadata(ApplicationMetadata applicationMetadata)
	{
		// checkDialAppStatus polls using this metadata's application id; when it is null, the
		// polling does nothing.
		this.applicationMetadata = applicationMetadata;
		mCallbacks.onApplicationMetadataChanged(applicationMetadata);
	}


	/**
	 * Get all information about current application
	 */
	public ApplicationMetadata getApplicationMetadata()
	{
		return applicationMetadata;
	}


	private void handleMessage(String message)
	{
		try
		{
			// A message without "class" is ignored, and malformed JSON or a missing required field
			// ends in a logged JSONException, so the message is dropped.
			JSONObject msg = new JSONObject(message);
			if (msg.has("class"))
			{
				String clazz = msg.getString("class");
				JSONObject params = msg.optJSONObject("params");
				switch (clazz)
				{
					case "player": // Cavium commands + player events
						if (msg.has("command"))
						{
							String command = msg.getString("command");
							// A command message must carry "status"; only the exact value "ok"
							// counts as success.
							boolean commandStatus = msg.getString("status").equals("ok");
							// A "reply" object, when present, is used in place of "params".
							if (msg.has("reply"))
							{
								handleCaviumCommand(command, msg.getJSONObject("reply"), commandStatus);
							}
							else
							{
								handleCaviumCommand(command, params, commandStatus);
							}
						}
						else if (msg.has("event"))
						{
							String event = msg.getString("event");
							switch (event)
							{
								case "status":
									handleStatus(params);
									break;
							}
						}
						break;

					case "comms": // applications events
						if (!msg.has("command") && msg.has("event"))
						{
							String event = msg.getString("event");
							switch (event)
							{
								case "sendMessageToApp":
									// The inner "message" string of the params is handed on
									// unparsed.
									handleSendMessageToApp(params.getString("message"));
									break;
							}
						}
						break;

					default:
						break;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	private void handleStatus(JSONObject params)
	{
		// TODO: handle full status here
	}


	private void handleCaviumCommand(String command, JSONObject params, boolean statusOk) throws JSONException
	{
		switch (command)
		{
			case "setVolume":
				if (statusOk)
				{
					// Cavium volume range is 0-100, while Android uses floating point 0-1.
					int volume = params.getInt("volume");
					// setVolume replies carry an integer percent, e.g. 45 becomes 0.45.
					handleVolume(volume / 100.0);
				}
				break;
			case "getVolume":
				if (statusOk)
				{
					double volume = params.getDouble("volume");
					// getVolume replies carry a double, e.g. 45.0 becomes 0.45, plus a mute flag
					// in which 1 means muted.
					handleVolume(volume / 100);
					int mute = params.getInt("mute");
					handleMute(mute == 1);
				}
				break;
			case "mute":
				if (statusOk)
				{
					int mute = params.getInt("mute");
					// Cavium value is 0 = unmuted, 1 = muted
					handleMute(mute == 1);
				}
				break;
		}
	}


	private void handleSendMessageToApp(String message) throws JSONException
	{
		OCastLog.d(TAG, "sendMessageToApp: " + message);
		// A string starting with "{" is parsed as a JSON envelope with namespace and data; any
		// other string is taken as an application lifecycle word.
		if (message.startsWith("{"))
		{
			// json string
			JSONObject msg = new JSONObject(message);
			String namespace = msg.optString("namespace");
			msg.optString("sender_id");
			// A missing or non-object "data" throws, so the whole message is dropped.
			JSONObject data = msg.getJSONObject("data");
			if (data != null)
			{
				// A default-namespace message updates volume and mute, and is also passed to any
				// callback registered for that namespace.
				if (DEFAULT_NAMESPACE.equals(namespace))
				{
					handleOrampMessage(data);
				}
				if (messageReceivedCallback.containsKey(namespace))
				{
					messageReceivedCallback.get(namespace).onMessageReceived(mCastDevice, namespace, data.toString());
				}
			}
		}
		else
		{
			switch (message)
			{
				case "connected":
					mApplicationStatus = "connected";
					mCallbacks.onApplicationStatusChanged();
					break;
				case "disconnected":
					mApplicationStatus = "disconnected";
					// when app is disconnected, fire a disconnect event.
					mCallbacks.onApplicationDisconnected(13);
					break;
				default:
					OCastLog.w(TAG, "unhandled app event " + message);
					break;
			}
		}
	}


	private void handleOrampMessage(JSONObject data) throws JSONException
	{
		OCastLog.d(TAG, "Oramp Message : " + data);
		// Messages without a "type" are ignored.
		String type = data.optString("type", null);
		if (type == null)
		{
			return;
		}
		JSONObject status;
		switch (type)
		{
			case "INFO":
				// TODO: handle INFO messages
				break;
			case "STATUS":
			case "RESPONSE":
				status = data.optJSONObject("status");
				if (status != null)
				{
					if (status.has("muted"))
					{
						handleMute(status.getBoolean("muted"));
					}
					if (status.has("volume"))
					{
						// The volume is used as given, without the division by 100 applied to
						// player replies.
						handleVolume(status.getDouble("volume"));
					}
				}
				break;
		}
	}

	private void checkDialAppStatus()
	{
		// if device is connected, then check for dial application status
		if (isConnected() && this.applicationMetadata != null)
		{
			// Asks the device over DIAL about the current application by its id; the result
			// arrives in the callback below.
			DialRestClient.getAppDetails(mContext, mCastDevice, applicationMetadata.getApplicationId(), new DialRestClient.RequestCallback()
			{
				@Override
				public void onResult(int statusCode, String response)
				{
					boolean isOpen = false;
					// Only status code 0 with a parsable, running application counts as open. A
					// parse error, a stopped application or any other code counts as closed.
					if (statusCode == 0)
					{
						try
						{
							ApplicationDetails details = new ApplicationDetails(response);
							if (details.isRunning())
							{
								isOpen = true;
							}
						}
						catch (SAXException e)
						{
							e.printStackTrace();
						}
						catch (ParserConfigurationException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					if (!isOpen)
					{
						// A closed application is reported once, and the DIAL timer is cancelled,
						// so polling stops for this controller.
						mCallbacks.onApplicationDisconnected(2005);
						mDialAppStatusTimer.cancel();
					}
				}
			});
		}
	}
}
