// Stand-in for the ad service's initialization result (see AdsInitializer): it carries nothing.
package adstatus;

public final class InitializationResult {
}
