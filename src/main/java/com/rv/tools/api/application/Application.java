/*
 * Contract for a runnable application that carries a settable name.
 */
package com.rv.tools.api.application;

public interface Application {
    void start();
    
    String getName();
    void setName(String name);
}
