/*
 * Returns its fixed https game address, with this app's package name appended as pkg.
 */
package com.valneza.sanguo.config;

import com.valneza.sanguo.utils.Utils;

public class ZzcqConfig extends BaseConfig {

    @Override
    public String getUrl() {
        return Utils.appendUrl("https://play.games-one.example/games/?appId=884");
    }

}
