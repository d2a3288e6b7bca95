/*
 * Empty marker interface that the grid-mode and trash-mode listener interfaces extend.
 */
package com.orange.labs.fr.vode.vode.listeners;

public interface IAbstractFragmentListener {

}
