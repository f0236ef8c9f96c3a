package nl.alvinor.socie.stubserver;

/**
 * One area's routes. A public class of this package whose name ends in "Routes" and that
 * implements this interface is found and registered when the server starts.
 */
public interface RouteModule {
    void register(Router router, Store store);
}
