/*
 * Pairs an int tag with a Message so that both can be passed around as one value.
 */
package vn.lanbevan.mobo.model;

import vn.lanbevan.sdk.lib.Message;

public class ReturnMessage {
	
	/**
	 * Stays 0 unless it is set by the two-argument constructor or by setTag, so a tag of 0 can't
	 * be told apart from an unset one.
	 */
	private int tag;
	private Message message;
	
	public ReturnMessage() {
		
	}
	public ReturnMessage(int tag, Message message) {
		this.tag = tag;
		this.message = message;
	}
	
	public ReturnMessage(Message message){
		this.message = message;
	}
	
	public Message getMessage() {
		return message;
	}
	
	public void setMessage(Message message){
		this.message = message;
	}
	
	public void setTag(int tag){
		this.tag = tag;
	}
	public int getTag(){
		return tag;
	}
	
	@Override
	public String toString() {
		return "ModelReturnMessage [message=" + message + ", tag=" + tag + "]";
	}
	
	
}
