package com.zensabex.sms;

public class AndroidHzxSMS {
}
