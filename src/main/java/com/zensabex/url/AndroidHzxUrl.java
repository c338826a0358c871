package com.zensabex.url;

import com.zensabex.hjactivity.MainActivity;

public class AndroidHzxUrl {

    public AndroidHzxUrl(MainActivity context) {
    }
}
