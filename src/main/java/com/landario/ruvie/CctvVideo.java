/*
 * Requests image frames from a CCTV server over a TCP socket. connect opens a socket to the given
 * host on a fixed port with a five-second read timeout, or reuses one that is already open.
 * requestFrame sends one request naming the DVR and channel. readFrame is then called repeatedly,
 * and each call reads one length-prefixed message and decodes it to a Bitmap, or returns null.
 * close releases the streams and socket and nulls them, so a later connect opens a new connection.
 */
package com.landario.ruvie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landario.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CctvVideo {

    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;

    /**
     * Returns true at once if a socket exists and was connected; otherwise it opens a new
     * connection.
     */
    public boolean connect(String ls) {

        if(socket!=null && socket.isConnected())
            return true;

        return openConnection(ls);
    }

    private boolean openConnection(String ls)
    {
        try {
            InetAddress inetAddress = InetAddress.getByName(ls);
            int port = 29731;
            socket = new Socket(inetAddress, port);
            // Reads block for at most five seconds. A timeout reaches readFrame as an IOException
            // and becomes a null frame.
            socket.setSoTimeout(5000);

            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());

            return true;
        }
        catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    /**
     * The request is 14 bytes: a 2-byte marker, then a little-endian int 8 giving the body length,
     * then dvr and ch as little-endian ints. The marker's two bytes are equal, so writing it
     * before the byte-order switch gives the same bytes either way.
     */
    boolean requestFrame(int dvr, int ch) {

        if(socket==null) return false;
        if(!socket.isConnected()) return false;

        byte[] buf = new byte[14];
        ByteBuffer bbuf = ByteBuffer.wrap(buf);
        bbuf.clear();
        bbuf.putShort((short)-258); // 0xfefe
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        bbuf.putInt(8);

        // message body (8 bytes)
        bbuf.putInt(dvr);
        bbuf.putInt(ch);

        try {
            output.write(buf);
            output.flush();
            return true;
        }
        catch (Exception e) {
            Log.e(e);
        }

        return false;
    }

    Bitmap readFrame()
    {
        // The 10-byte header is read in a loop because read may return fewer bytes than asked. A
        // negative count means end of stream and returns null.
        int headSize = 10;
        int messageSize = 0;

        // 헤더
        byte[] head = new byte[headSize];
        ByteBuffer bbufHead = ByteBuffer.wrap(head);

        try {
            int remain = headSize;
            int recvSize = 0;
            int sum = 0;
            byte[] tempHead = new byte[headSize];

            while(remain>0) {
                recvSize = input.read(tempHead, 0, remain);
                if (recvSize < 0) {
                    Log.i("recvSize=" + recvSize);
                    return null;
                }
                bbufHead.put(tempHead, 0, recvSize);
                remain -= recvSize;
            }

            // payload length: little-endian unsigned, header bytes 2..5
            for(int n=0; n<4; n++) {
                int key = n + 2;
                int value =  head[key];
                // Java bytes are signed, so negative values are shifted back into 0..255, and zero
                // bytes add nothing. For example, header bytes 0x10 0x27 0 0 give 16 + 39 * 256 =
                // 10000.
                if(value<0) {
                    value += 256;
                    sum += value * Math.pow(256, n);
                }
                else if(value>0) {

                    sum += value * Math.pow(256, n);
                }
            }
            // The payload is the length field minus 4. For example, 10000 means 9996 bytes to
            // read, and any result below 4 is treated as no frame.
            messageSize = sum - 4;
            if(messageSize<4) return null;

            byte[] message;
            try {
                // Reads in chunks of at most 8192 bytes into a growing buffer. If memory runs out
                // for a large length, the method returns null instead of propagating the error.
                byte[] tempMessage = new byte[Math.min(messageSize, 8192)];
                ByteArrayOutputStream received = new ByteArrayOutputStream(tempMessage.length);

                remain = messageSize;
                while(remain>0) {
                    recvSize = input.read(tempMessage, 0, Math.min(remain, tempMessage.length));
                    if (recvSize < 0) {
                        return null;
                    }
                    received.write(tempMessage, 0, recvSize);
                    remain -= recvSize;
                }
                message = received.toByteArray();
            }
            catch(OutOfMemoryError error) {
                Log.e(error);
                return null;
            }

            // decodeByteArray returns null for bytes it cannot decode, and the caller handles that
            // like a lost frame.
            return BitmapFactory.decodeByteArray(message, 0, message.length);
        }
        catch (IOException e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * Closes the output, the input and then the socket, nulling each one, so calling close again
     * does nothing.
     */
    public void close() {
        if (output != null) {
            try {
                output.close();
            }
            catch (IOException e) {
                Log.e(e);
            }
            output = null;
        }

        if (input != null) {
            try {
                input.close();
            }
            catch (IOException e) {
                Log.e(e);
            }
            input = null;
        }

        if (socket != null) {
            try {
                if (socket.isConnected()) {
                    socket.close();
                }
            }
            catch (IOException e) {
                Log.e(e);
            }
            socket = null;
        }
    }

    public boolean isConnected() {
        if (socket != null && socket.isConnected()) {
            return true;
        }
        return false;
    }
}
