package co.quaneno.android.core.internal.data.datasources.local.proto;

/**
 * Read-only view implemented by both AnalyticsCredentials and its Builder, so callers can read
 * either one. The String getters return "" rather than null when a field is unset, and
 * storedTimestamp reads 0. The Bytes variants re-encode the string as UTF-8 on every call.
 */
public interface AnalyticsCredentialsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>string token = 1;</code>
   * @return The token.
   */
  java.lang.String getToken();
  /**
   * <code>string token = 1;</code>
   * @return The bytes for token.
   */
  com.google.protobuf.ByteString
      getTokenBytes();

  /**
   * <code>string expires = 2;</code>
   * @return The expires.
   */
  java.lang.String getExpires();
  /**
   * <code>string expires = 2;</code>
   * @return The bytes for expires.
   */
  com.google.protobuf.ByteString
      getExpiresBytes();

  /**
   * <code>string identityPoolId = 3;</code>
   * @return The identityPoolId.
   */
  java.lang.String getIdentityPoolId();
  /**
   * <code>string identityPoolId = 3;</code>
   * @return The bytes for identityPoolId.
   */
  com.google.protobuf.ByteString
      getIdentityPoolIdBytes();

  /**
   * <code>string firehoseStreamName = 4;</code>
   * @return The firehoseStreamName.
   */
  java.lang.String getFirehoseStreamName();
  /**
   * <code>string firehoseStreamName = 4;</code>
   * @return The bytes for firehoseStreamName.
   */
  com.google.protobuf.ByteString
      getFirehoseStreamNameBytes();

  /**
   * <code>int64 storedTimestamp = 5;</code>
   * @return The storedTimestamp.
   */
  long getStoredTimestamp();
}
