/*
 * Static helpers that dispatch one event to a list of Observer instances and add or remove
 * observers from that list.
 */
package com.soldaria.GTclass.student.neliveplayer;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {
    public static <T> void notifyObservers(List<Observer<T>> observerList, T event) {
        if (observerList != null && !observerList.isEmpty()) {
            // Iterates over a snapshot copy, so an observer that registers or unregisters during
            // onEvent changes the real list without a ConcurrentModificationException.
            List<Observer<T>> tempObserverList = new ArrayList<Observer<T>>(observerList.size());
            tempObserverList.addAll(observerList);

            for (Observer<T> observer : tempObserverList) {
                observer.onEvent(event);
            }
        }

    }

    /**
     * A null list or a null observer is ignored. Registering the same observer twice adds it
     * twice, and unregistering removes only its first occurrence.
     */
    public static <T> void registerObservers(List<Observer<T>> observerList, Observer<T> observer, boolean register) {
        if (observerList != null && observer != null) {
            if (register) {
                observerList.add(observer);
            } else {
                observerList.remove(observer);
            }
        }

    }
}
