/*
 * Holds one chat row for YMFragment: sender, text, time string and two flags, read and written
 * only through plain getters and setters.
 */
package com.solnotra.jualpulsa;

public class YMStatusMsg {

	private String	from;
	private String	msgContent;
	private String	timeRecv;
	/**
	 * Starts true, so a message counts as received unless setRecv(false) is called; YMFragment
	 * stores it as is_recv 1 or 0.
	 */
	private boolean	isRecv = true;
	private boolean	isBuddy = false;
	
	public boolean isBuddy() {
	
		return isBuddy;
	}
	
	public void setBuddy(boolean isBuddy) {
	
		this.isBuddy = isBuddy;
	}
	
	public boolean isRecv() {
	
		return isRecv;
	}
	
	public void setRecv(boolean isRecv) {
	
		this.isRecv = isRecv;
	}
	
	public String getFrom() {
	
		return from;
	}
	
	public void setFrom(String from) {
	
		this.from = from;
	}
	
	public String getMsgContent() {
	
		return msgContent;
	}
	
	public void setMsgContent(String msgContent) {
	
		this.msgContent = msgContent;
	}
	
	public String getTimeRecv() {
	
		return timeRecv;
	}
	
	public void setTimeRecv(String timeRecv) {
	
		this.timeRecv = timeRecv;
	}
}
