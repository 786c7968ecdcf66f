/*
 * Maps each listener interface that directly extends EventListener to a list of registered
 * listeners. addListener files an object under every EventListener interface its own class
 * declares, so an object implementing StartListener and PauseListener lands in both lists.
 * getListeners returns the list for one type and creates an empty one on first request. The public
 * methods synchronize on the registry.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry {
    final Hashtable<Class<? extends EventListener>, LinkedList<? extends EventListener>>
            listenersByType
            = new Hashtable<Class<? extends EventListener>, LinkedList<? extends EventListener>>();


    public synchronized <T extends EventListener> void addListenerForType(Class<T> listenerType, T listener) {
        // The key is validated first: a type that does not directly extend EventListener throws
        // IllegalAccessError before anything is stored.
        listenerType = findListenerInterface(listenerType);
        if (!listenersByType.containsKey(listenerType)) {
            LinkedList<T> listenerList = new LinkedList<T>();
            listenerList.add(listener);
            listenersByType.put(listenerType, listenerList);
        } else {
            LinkedList<T> listenerList = (LinkedList<T>) listenersByType.get(listenerType);
            // Duplicates are not checked, so adding the same listener twice puts it in the list
            // twice.
            listenerList.add(listener);
        }
    }

    public synchronized <T extends EventListener> void addListener(T listener) {
        // Only the interfaces the concrete class itself declares are examined, not inherited ones;
        // an interface extending EventListener only indirectly makes findListenerInterface throw.
        List<Class> interfaces = getListenerInterfaces(listener.getClass());
        for (Class listenerType : interfaces) {
            addListenerForType(listenerType, listener);
        }
    }

    public synchronized <T extends EventListener> List<T> getListeners(Class<T> listenerType) {
        listenerType = findListenerInterface(listenerType);
        List<T> listenerList;
        if (listenersByType.containsKey(listenerType)) {
            // The stored list itself is returned, not a copy, so it reflects later additions.
            listenerList = (List<T>) listenersByType.get(listenerType);
        } else {
            listenerList = new LinkedList<T>();
            listenersByType.put(listenerType, (LinkedList<T>) listenerList);
        }
        return listenerList;
    }

    private Class findListenerInterface(Class listenerType) {
        // verify that the listener is a sub interface of EventListener
        if (listenerType.isInterface() && listenerType.getInterfaces().length > 0) {
            Class[] interfaces = listenerType.getInterfaces();
            for (Class superInterface : interfaces) {
                if (superInterface == EventListener.class) {
                    return listenerType;
                }
            }
        }
        throw new IllegalAccessError("can not find direct sub class of EventListener ");
    }

    private List<Class> getListenerInterfaces(Class listenerType) {
        List<Class> listenerInterfaces = new ArrayList<Class>();
        for (Class interfaceClass : listenerType.getInterfaces()) {
            if (EventListener.class.isAssignableFrom(interfaceClass)) {
                listenerInterfaces.add(interfaceClass);
            }
        }
        return listenerInterfaces;
    }
}
