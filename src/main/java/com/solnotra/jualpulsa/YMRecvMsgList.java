/*
 * Wraps a list of YMRecvMsg under the field responses, with no logic.
 */
package com.solnotra.jualpulsa;

import java.util.List;

public class YMRecvMsgList {
	List<YMRecvMsg>	responses;
}
