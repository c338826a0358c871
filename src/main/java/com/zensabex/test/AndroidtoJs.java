package com.zensabex.test;

public class AndroidtoJs {
}
