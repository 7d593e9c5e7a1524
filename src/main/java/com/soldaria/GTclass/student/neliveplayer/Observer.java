/*
 * Single-method event callback for values of type T; it is also Serializable.
 */
package com.soldaria.GTclass.student.neliveplayer;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
