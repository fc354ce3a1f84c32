/*
 * Outer protobuf holder class for AnalyticsCredentials; its private constructor stops
 * instantiation.
 */
package co.quaneno.android.core.internal.data.datasources.local.proto;

public final class AnalyticsCredentialsOuterClass {
  private AnalyticsCredentialsOuterClass() {}
  /**
   * Adds nothing to the given registry, since the body is empty.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
