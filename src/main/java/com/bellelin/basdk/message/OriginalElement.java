/*
 * Keeps its text decoded and encodes it again when writing it inside an original tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

/**
 * BTF 消息体原文组件
 * 
 */
public class OriginalElement extends BAMsgBodyPart {

	public OriginalElement(String text) {
		this.text = TextUtil.decode(text);
	}

	private String text;

	public String getText() {
		return text;
	}

	@Override
	public String toXml() {
		return "<original>" + TextUtil.encode(this.text) + "</original>";
	}
}
