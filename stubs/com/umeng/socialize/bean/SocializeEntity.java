// Stand-in for the Umeng social SDK's SocializeEntity (com.umeng.socialize.bean): the share service a callback belongs to.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
