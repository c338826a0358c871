package com.zensabex.tools;

public class APIMessage {
    public String callbackFunName;
    public String result;
}
