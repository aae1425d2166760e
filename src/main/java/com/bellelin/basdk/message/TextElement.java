/*
 * A text part of a message body, written inside a Text tag with its text encoded.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

/**
 * BTF 消息体文本组件
 * 
 */
public class TextElement extends BAMsgBodyPart {

	public TextElement(String text) {
		this.text = TextUtil.decode(text);
	}

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Stored as given, without the decoding the constructor applies.
		this.text = text;
	}

	@Override
	public String toXml() {
		return "<Text>" + TextUtil.encode(this.text) + "</Text>";
	}

}
