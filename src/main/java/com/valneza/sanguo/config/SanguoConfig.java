/*
 * Returns the portal game address, with this app's package appended as pkg.
 */
package com.valneza.sanguo.config;

import com.valneza.sanguo.utils.Utils;

public class SanguoConfig extends BaseConfig {

    @Override
    public String getUrl() {
        return Utils.appendUrl("http://portal.games-one.example/?cc=sanguo");
    }

}
