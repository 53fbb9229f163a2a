/*
 * Stand-in for the radio's stream server (an Icecast/Shoutcast-like HTTP audio server), because the
 * station's real stream can't be had in builds and tests. It serves the audio it is given, in a
 * loop, on 127.0.0.1. When the request carries "Icy-MetaData: 1" it answers with
 * "icy-metaint: N" and puts a metadata block (StreamTitle='<current title>';) after every N audio
 * bytes; the title can be changed while it runs.
 */
package stubs.stream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IcyStreamServer {

    private final byte[] audio;
    private final int metaInterval;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile String title = "";
    private volatile String contentType = "audio/mpeg";
    // 0 sends as fast as the client reads.
    private volatile int bytesPerSecond = 16000;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    /**
     * metaInterval: audio bytes between two metadata blocks (the icy-metaint value).
     */
    public IcyStreamServer(byte[] audio, int metaInterval) {
        if (audio.length == 0 || metaInterval <= 0) {
            throw new IllegalArgumentException("audio must not be empty and metaInterval must be positive");
        }
        this.audio = audio;
        this.metaInterval = metaInterval;
    }

    public IcyStreamServer(File audioFile, int metaInterval) throws IOException {
        this(Files.readAllBytes(audioFile.toPath()), metaInterval);
        String name = audioFile.getName().toLowerCase();
        if (name.endsWith(".aac")) {
            contentType = "audio/aac";
        } else if (name.endsWith(".ogg")) {
            contentType = "application/ogg";
        } else if (name.endsWith(".wav")) {
            contentType = "audio/wav";
        }
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "IcyStreamServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void start() throws IOException {
        start(0);
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // Closing anyway.
        }
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getStreamUrl() {
        return "http://127.0.0.1:" + getPort() + "/stream";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public void join() throws InterruptedException {
        acceptThread.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "IcyStreamServer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // The socket was closed by stop().
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            boolean wantsMetadata = false;
            // Request line and headers, up to the empty line.
            String line = readLine(in);
            // Only the header lines are inspected: the request line's method and path are never
            // checked, so any request gets the stream, whereas Icecast answers 404 for a mount
            // point it does not serve.
            while (line != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Icy-MetaData")
                        && line.substring(colon + 1).trim().equals("1")) {
                    wantsMetadata = true;
                }
                line = readLine(in);
            }

            OutputStream out = client.getOutputStream();
            StringBuilder headers = new StringBuilder();
            headers.append("HTTP/1.0 200 OK\r\n");
            headers.append("Content-Type: ").append(contentType).append("\r\n");
            headers.append("icy-name: Test stream\r\n");
            if (wantsMetadata) {
                headers.append("icy-metaint: ").append(metaInterval).append("\r\n");
            }
            headers.append("Cache-Control: no-cache\r\n");
            headers.append("Connection: close\r\n\r\n");
            out.write(headers.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();

            stream(out, wantsMetadata);
        } catch (IOException e) {
            // The client went away or the server was stopped.
        } finally {
            clients.remove(client);
            closeQuietly(client);
        }
    }

    /**
     * Sends the audio in a loop, in chunks that end at the metadata interval, paced to
     * bytesPerSecond.
     */
    private void stream(OutputStream out, boolean withMetadata) throws IOException {
        int position = 0;
        int untilMetadata = metaInterval;
        long started = System.nanoTime();
        long sent = 0;
        while (true) {
            int chunk = Math.min(Math.min(4096, audio.length - position), untilMetadata);
            out.write(audio, position, chunk);
            position = (position + chunk) % audio.length;
            untilMetadata -= chunk;
            sent += chunk;
            if (untilMetadata == 0) {
                // A full block with the current title goes out at every interval even when the
                // title has not changed, whereas Icecast and Shoutcast send a single zero length
                // byte in that case.
                if (withMetadata) {
                    out.write(metadataBlock(title));
                }
                untilMetadata = metaInterval;
            }
            out.flush();
            pace(started, sent);
        }
    }

    private void pace(long started, long sent) throws IOException {
        int rate = bytesPerSecond;
        if (rate <= 0) {
            return;
        }
        long due = started + sent * 1_000_000_000L / rate;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted", e);
            }
        }
    }

    /**
     * One length byte (the text length in units of 16) and the text, padded with zeros.
     */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = Math.min((text.length + 15) / 16, 255);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
        return block;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already gone.
        }
    }

    /**
     * Usage: IcyStreamServer <audio file> [port (0 = free)] [metaint] [title]. Each line read from
     * standard input becomes the new title.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: IcyStreamServer <audio file> [port] [metaint] [title]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int metaint = args.length > 2 ? Integer.parseInt(args[2]) : 8192;
        IcyStreamServer server = new IcyStreamServer(new File(args[0]), metaint);
        if (args.length > 3) {
            server.setTitle(args[3]);
        }
        server.start(port);
        System.out.println("Streaming " + args[0] + " at " + server.getStreamUrl());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            server.setTitle(line);
            System.out.println("Title: " + line);
        }
        server.join();
    }
}
