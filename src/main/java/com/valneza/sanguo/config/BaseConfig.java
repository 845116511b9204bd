/*
 * Supplies the game page address; each subclass returns its own URL.
 */
package com.valneza.sanguo.config;

public abstract class BaseConfig {

    public abstract String getUrl();

}
