/*
 * Data holder for a received response, with one direct Message and an offline list of wrapped
 * Messages, each carrying sender, text, sequence and timestamp.
 */
package com.solnotra.jualpulsa;

import java.util.List;

public class YMRecvMsg {

	public class YMMessages {

		public class Messages {

			Message message;
		}

		List<Messages> messages;
	}

	public class Message {

		String	sender;
		String	msg;
		int		sequence;
		long	timeStamp;
	}

	YMMessages		offlineMessage;
	Message			message;
}
