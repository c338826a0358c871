package com.zensabex.basic.hzxreturn;

import java.util.Date;

/**
 * The defaults describe success: true flag, empty strings, zero codes, null time.
 */
public class HzxReturn {
	public boolean bFlag = true;
	public String sMessage = "";
	public String sCode = "";
	public int nCode = 0;

	public double dReturn = 0.0D;
	public Date dTime = null;
}
