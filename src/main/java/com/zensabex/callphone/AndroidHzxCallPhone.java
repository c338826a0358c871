package com.zensabex.callphone;

import com.zensabex.hjactivity.MainActivity;

public class AndroidHzxCallPhone {

    public AndroidHzxCallPhone(MainActivity context) {
    }
}
