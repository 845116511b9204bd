/*
 * Returns a fixed portal address, passed through Utils.appendUrl, as this config's URL.
 */
package com.valneza.sanguo.config;

import com.valneza.sanguo.utils.Utils;

public class BzscConfig extends BaseConfig {

    @Override
    public String getUrl() {
        return Utils.appendUrl("http://portal.games-one.example");
    }

}
