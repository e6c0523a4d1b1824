// Stand-in for the card terminal SDK's serialPort: the serial line ProcessUart talks through, with no device on it.
// The port plays the terminal's side of the line. It opens for any port name and refuses an empty one. A complete
// request frame written (STX, body, ETX, LRC) is answered with ACK and then a response frame built from it: a
// packet number "1", the request's command and version, result code 000000 and "OK". The host's ACK of that frame
// brings EOT, its NAK the frame again; a request frame whose LRC is wrong gets NAK.
package com.pax.poslink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class serialPort {

    // The request frames that reached the line, for a run to look at.
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder request = new StringBuilder(); // the request frame written so far
    private final StringBuilder output = new StringBuilder(); // what the terminal sent and the host has not read
    private String answer = null; // the response frame the host has not acknowledged

    int open(String port, String baudRate) { // < 0: error
        return port == null || port.trim().isEmpty() ? -1 : 0;
    }

    void close() {
        request.setLength(0);
        output.setLength(0);
        answer = null;
    }

    // drops what the terminal sent and the host did not read
    void reset() {
        output.setLength(0);
    }

    int writeData(String data) { // < 0: error
        for (char c : data.toCharArray()) {
            if (request.length() > 0 || c == '\u0002') {
                request.append(c);
                // the byte after ETX is the LRC, the frame's last
                if (request.length() > 2 && request.charAt(request.length() - 2) == '\u0003') {
                    answer(request.toString());
                    request.setLength(0);
                }
            } else if (c == '\u0006' && answer != null) {
                output.append('\u0004');
                answer = null;
            } else if (c == '\u0015' && answer != null) {
                output.append(answer);
            }
        }
        return data.length();
    }

    int readData(byte[] buf, int len) { // bytes read, < 0: error
        int n = Math.min(len, output.length());
        for (int i = 0; i < n; i++) {
            buf[i] = (byte) output.charAt(i);
        }
        output.delete(0, n);
        return n;
    }

    private void answer(String frame) {
        received.add(frame);
        String body = frame.substring(1, frame.length() - 1);
        if (frame.charAt(frame.length() - 1) != common.lrc(body)) {
            output.append('\u0015');
            return;
        }
        String[] fields = body.substring(0, body.length() - 1).split("\u001c");
        String reply = "1\u001c" + fields[0] + "\u001c" + fields[1] + "\u001c000000\u001cOK\u0003";
        answer = "\u0002" + reply + common.lrc(reply);
        output.append('\u0006').append(answer);
    }
}
