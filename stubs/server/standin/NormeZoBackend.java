/*
 * Stand-in for the NormeZo SDK's backend (config/rules, push channel pull, report upload).
 * Minimal placeholder so StubServer compiles; the NormeZo helper writes the real one here.
 */
package standin;

public class NormeZoBackend {

    public static void install(com.sun.net.httpserver.HttpServer server) {
    }
}
