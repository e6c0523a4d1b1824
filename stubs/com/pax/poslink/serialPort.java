// Stand-in for the card terminal SDK's serialPort: the serial line ProcessUart talks through, with no device on it.
// The port plays the terminal's side of the line. It opens for any port name and refuses an empty one. A complete
// request frame written (STX, body, ETX, LRC) is answered with ACK and then a response built from it: the request's
// command and version, result code 000000 and "OK"; GETSIGNATURE (A08) gets A09 with a signature of 24000 characters.
// The response goes in packets of at most 4000 characters, each led by "1". The host's ACK of a packet brings the
// next one, after the last EOT; its NAK the packet again; a request frame whose LRC is wrong gets NAK.
package com.pax.poslink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class serialPort {

    // The request frames that reached the line, for a run to look at.
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder request = new StringBuilder(); // the request frame written so far
    private final StringBuilder output = new StringBuilder(); // what the terminal sent and the host has not read
    private String answer = null; // the response packet the host has not acknowledged
    private final List<String> packets = new ArrayList<String>(); // the response packets still to send

    int open(String port, String baudRate) { // < 0: error
        return port == null || port.trim().isEmpty() ? -1 : 0;
    }

    void close() {
        request.setLength(0);
        output.setLength(0);
        answer = null;
        packets.clear();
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
                answer = packets.isEmpty() ? null : packets.remove(0);
                output.append(answer == null ? "\u0004" : answer);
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
        String reply = fields[0] + "\u001c" + fields[1] + "\u001c000000\u001cOK";
        if (fields[0].equals("A08")) { // total length, response length, the signature
            String signature = String.join("", Collections.nCopies(2000, "10,40^40,10^"));
            reply = "A09\u001c" + fields[1] + "\u001c000000\u001cOK\u001c" + signature.length() + "\u001c"
                    + signature.length() + "\u001c" + signature;
        }
        for (int i = 0; i < reply.length(); i += 4000) {
            String packet = "1\u001c" + reply.substring(i, Math.min(i + 4000, reply.length())) + "\u0003";
            packets.add("\u0002" + packet + common.lrc(packet));
        }
        answer = packets.remove(0);
        output.append('\u0006').append(answer);
    }
}
