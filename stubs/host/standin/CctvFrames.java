// Stand-in for the homes' CCTV frame servers (CctvVideo, TCP port 29731 on each site's ls): reads a
// frame request (0xfefe, then little-endian ints 8, dvr, channel) and, for a channel the site's DVR
// has in stubs/data/sites.txt, sends a frame every half second until the client goes: 0xfefe, the
// little-endian length of what follows the length field (4 + image), a little-endian sequence
// number and a PNG of one colour, its own for each channel. Any other channel gets one frame
// without an image, which CctvVideo reads as the end.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CctvFrames {

    static final int PORT = 29731;

    // Listens once per JVM on every site's ls address.
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.cctvFrames") != null) {
            return;
        }
        Sites.load();
        for (String[] site : Sites.find("site", 0, null)) {
            ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName(site[3]));
            Thread thread = new Thread(() -> accept(server, site[1]), "standin-cctv-" + site[3]);
            thread.setDaemon(true);
            thread.start();
        }
        System.setProperty("standin.cctvFrames", "started");
    }

    private static void accept(ServerSocket server, String code) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket, code));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket, String code) {
        try (Socket s = socket) {
            byte[] request = new byte[14];
            new DataInputStream(s.getInputStream()).readFully(request);
            ByteBuffer in = ByteBuffer.wrap(request);
            if (in.getShort() != (short) 0xfefe || in.order(ByteOrder.LITTLE_ENDIAN).getInt() != 8) {
                return;
            }
            int dvr = in.getInt();
            int ch = in.getInt();
            byte[] image = Sites.channel(code, dvr, ch) == null ? new byte[0]
                    : WebServers.png((dvr * 16 + ch % 16) * 47 % 360, 320, 240);
            OutputStream out = s.getOutputStream();
            for (int seq = 0; ; seq++) {
                ByteBuffer head = ByteBuffer.allocate(10).putShort((short) 0xfefe).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(4 + image.length).putInt(seq);
                out.write(head.array());
                out.write(image);
                out.flush();
                if (image.length == 0) {
                    return;
                }
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }
}
