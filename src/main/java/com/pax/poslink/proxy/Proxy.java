/*
 * Relays one POS session between a POS connection and a host connection through a list of command
 * handlers. proxyProcess parses the first POS message, opens the POS link and lets a P00 handler
 * deal with it. It then loops: it exchanges the pending message with the POS, unpacks the reply
 * and hands it to the first handler that claims that command. The loop runs until a handler
 * returns a final result or the exchange fails, with HandleResult.action telling the loop what to
 * do next. The static unpack and packRequest helpers read and build FS-separated frames.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.List;

public class Proxy {
	private ProxyPosConnection posConnection;
	private ProxyHostConnection hostConnection;
	private List<CommandHandler> handlers;

	/**
	 * Request and response command codes: unpack reads extra fields for P00, P02 and P04, and
	 * packRequest adds trailing fields for P01, P03, P05 and P07.
	 */
	public final static String CMD_P00_REQUEST_CONNECT = "P00";
	public final static String CMD_P01_RESPONSE_CONNECT = "P01";
	public final static String CMD_P02_REQUEST_SEND = "P02";
	public final static String CMD_P03_RESPONSE_SEND = "P03";
	public final static String CMD_P04_REQUEST_RECV = "P04";
	public final static String CMD_P05_RESPONSE_RECV = "P05";
	public final static String CMD_P06_REQUEST_DISCONECT = "P06";
	public final static String CMD_P07_RESPONSE_DISCONECT = "P07";

	public final static String PROCESS_POS_MESSAGE_SUCCESS = "Process POS Message success";
	public final static String POS_CONNECT_ERROR = "POS_CONNECT_ERROR";
	public static final String HOST_CONNECT_ERROR = "HOST_CONNECT_ERROR";

	public Proxy(ProxyPosConnection usbConnection, ProxyHostConnection proxyHostConnection, List<CommandHandler> commandHandlers) {
		this.posConnection = usbConnection;
		this.hostConnection = proxyHostConnection;
		this.handlers = commandHandlers;
	}

	public String proxyProcess(String msgFromPos) {
		RespondsMsg respondData = null;
		try {
			try {
			    // The first POS message is split on FS (char 28): field 0 is the command, field 2
			    // the ip, field 3 the port. A parse failure is logged and ends the session with
			    // POS_CONNECT_ERROR.
			    String[] split = msgFromPos.split("" + (char) 28);
				String cmd = split[0];
				String ip = split[2];
				int port = Integer.parseInt(split[3]);
				respondData = new RespondsMsg(cmd, "", 0, 5000, ip, port);
			} catch (Exception e){
				e.printStackTrace();
                Log.exceptionLog(e);
				return POS_CONNECT_ERROR;
			}

			int ret = posConnection.open();
			if (ret < 0) {
				LogStaticWrapper.getLog().v("OPEN USB CONNECTION ERROR");
				return POS_CONNECT_ERROR;
			}
			String desTerminalMsg = "";
			// Only a CommandP00Handler is used for the first message, and the first one that
			// claims the command decides. If none does, desTerminalMsg stays empty.
			for (CommandHandler commandHandler : handlers) {
				if (commandHandler.shouldHandleTheCommand(respondData.cmd)) {
					if (commandHandler instanceof CommandP00Handler) {
						HandleResult result = ((CommandP00Handler) commandHandler).handleFirstP00(msgFromPos, respondData, posConnection, hostConnection);
						// action 1: return the message, action 2: send the message to the POS
						if (result.action == 1) {
							return result.msg;
						} else if (result.action == 2) {
							desTerminalMsg = result.msg;
						}
						break;
					}
				}
			}
			// The loop ends only by return, either on an exchange error or when a handler gives
			// action 1. Any other action, or no matching handler, leaves desTerminalMsg unchanged,
			// so the same message is sent again.
			while (true) {
				StringBuffer responses = new StringBuffer();
				ret = posConnection.exchange(desTerminalMsg, responses);
				if (isError(ret)) {
					return POS_CONNECT_ERROR;
				}

				// Replies are unpacked with the command in field 1, whereas the first message
				// carries it in field 0.
				RespondsMsg data = unpack(responses.toString());
				String rawResponsePosMessage = responses.toString();
				for (CommandHandler commandHandler : handlers) {
					if (commandHandler.shouldHandleTheCommand(data.cmd)) {
						HandleResult result = commandHandler.handle(rawResponsePosMessage, data, posConnection, hostConnection);
						if (result.action == 1) {
							return result.msg;
						} else if (result.action == 2) {
							desTerminalMsg = result.msg;
						}
						break;
					}
				}
			}
		} finally {
			// Runs on every exit, including the parse failure before the POS link was opened. Each
			// P04 handler is therefore cleared, and both connections are released once per
			// session.
			for (CommandHandler commandHandler : handlers) {
				if (commandHandler instanceof CommandP04Handler) {
					((CommandP04Handler) commandHandler).clear();
				}
			}
			posConnection.close();
			hostConnection.disconnect();
		}
	}

	public static RespondsMsg unpack(String message) {
		String hostMessage = "";
		String FS = (char) 28 + "";
		String[] data = message.split(FS);
		// split drops trailing empty strings, so a closing FS would be lost; it is appended back
		// onto the last field.
		if (message.charAt(message.length() - 1) == 28) {
			data[data.length - 1] += FS;
		}
		final String cmd = data[1];
		// Defaults apply to commands without extra fields: expected length 0, timeout 5000 ms,
		// empty ip and port 0.
		int expectLen = 0;
		int timeout = 5000;
		String ip = "";
		int port = 0;
		if (cmd.equals(CMD_P00_REQUEST_CONNECT)) {
			ip = data[3];
			port = Integer.parseInt(data[4]);
		} else if (cmd.equals(CMD_P02_REQUEST_SEND)) {
			// The send payload is field 3 without its last two characters; the P04 timeout below
			// likewise drops the last two characters of field 4.
			hostMessage = data[3].substring(0, data[3].length() - 2);
		} else if (cmd.equals(CMD_P04_REQUEST_RECV)) {
			expectLen = Integer.parseInt(data[3]);
			timeout = Integer.parseInt(data[4].substring(0, data[4].length() - 2));
		}
		return new RespondsMsg(cmd, hostMessage, expectLen, timeout, ip, port);
	}

	public static String packRequest(String cmd, String content, String terminalID, final String expectLen) {
		String ver = "1.39";
		char FS = (char) 28;
		StringBuilder builder = new StringBuilder(cmd);
		builder.append(FS);
		builder.append(ver);
		builder.append(FS);
		builder.append(content);
		builder.append(FS);
		builder.append(terminalID);
		// Pads the terminal ID with spaces to 32 characters, so "T1" gets 30 spaces; a longer ID
		// is kept whole, not cut.
		if (terminalID.length() < 32) {
			for (int i = 0; i < 32 - terminalID.length(); i++) {
				builder.append(" ");
			}
		}
		// P01, P03 and P07 end with char 3 straight after the ID. P05 first adds FS and the
		// expected length. Other commands get no char 3.
		if (cmd.equals(CMD_P01_RESPONSE_CONNECT)
				|| cmd.equals(CMD_P03_RESPONSE_SEND)
				|| cmd.equals(CMD_P07_RESPONSE_DISCONECT)) {
			builder.append((char) 3);
		} else if (cmd.equals(CMD_P05_RESPONSE_RECV)) {
			builder.append(FS);
			builder.append(expectLen);
			builder.append((char) 3);
		}
		// The LRC is computed before char 2 is put in front, so it covers the command through the
		// end marker but not the leading char 2.
		builder.append(POSLinkCommon.lrc(builder.toString()));
		builder.insert(0, (char) 2);
		return builder.toString();
	}

	public ProxyPosConnection getPosConnection() {
		return posConnection;
	}

	/**
	 * Connection calls signal failure with negative return codes.
	 */
	public static boolean isError(int ret) {
		return ret < 0;
	}

	public static class RespondsMsg {
		public String cmd;
		public String hostMessage;
		public int expectLen;
		public int timeout;
		/**
		 * url and urlPort carry the ip and port read from a P00 message.
		 */
		public String url;
		public int urlPort;

		public RespondsMsg(String cmd, String hostMessage, int expectLen, int timeout, String url, int urlPort) {
			this.cmd = cmd;
			this.hostMessage = hostMessage;
			this.expectLen = expectLen;
			this.timeout = timeout;
			this.url = url;
			this.urlPort = urlPort;
		}

		@Override
		public String toString() {
			return String.format("%n cmd:%s %n hostMessage:%s %n expectLen:%d %n timeout:%d %n url:%s %n urlPort:%d",
					cmd, hostMessage, expectLen, timeout, url, urlPort);
		}
	}
}
