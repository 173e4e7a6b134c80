/* Stand-in for the app's server (which can't be had here): an answer that is not JSON (a page, a file, a bare status). */
package standin.server;

import java.nio.charset.StandardCharsets;

final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + State.esc(title) + "</title></head>"
                + "<body>" + bodyHtml + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply file(String name, byte[] data) {
        String n = name.toLowerCase();
        String type = n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        return new Reply(200, type, data);
    }
}
