package co.quaneno.android.core.internal.data.datasources.local.proto;

/**
 * Protobuf type {@code co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials}
 */
public final class AnalyticsCredentials extends
    com.google.protobuf.GeneratedMessageLite<
        AnalyticsCredentials, AnalyticsCredentials.Builder> implements
    // @@protoc_insertion_point(message_implements:co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials)
    AnalyticsCredentialsOrBuilder {
  private AnalyticsCredentials() {
    token_ = "";
    expires_ = "";
    identityPoolId_ = "";
    firehoseStreamName_ = "";
  }
  public static final int TOKEN_FIELD_NUMBER = 1;
  private java.lang.String token_;
  /**
   * <code>string token = 1;</code>
   * @return The token.
   */
  @java.lang.Override
  public java.lang.String getToken() {
    return token_;
  }
  /**
   * <code>string token = 1;</code>
   * @return The bytes for token.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTokenBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(token_);
  }
  /**
   * <code>string token = 1;</code>
   * @param value The token to set.
   */
  private void setToken(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  
    token_ = value;
  }
  /**
   * <code>string token = 1;</code>
   */
  private void clearToken() {
    
    token_ = getDefaultInstance().getToken();
  }
  /**
   * <code>string token = 1;</code>
   * @param value The bytes for token to set.
   */
  private void setTokenBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    token_ = value.toStringUtf8();
    
  }

  public static final int EXPIRES_FIELD_NUMBER = 2;
  private java.lang.String expires_;
  /**
   * <code>string expires = 2;</code>
   * @return The expires.
   */
  @java.lang.Override
  public java.lang.String getExpires() {
    return expires_;
  }
  /**
   * <code>string expires = 2;</code>
   * @return The bytes for expires.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getExpiresBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(expires_);
  }
  /**
   * <code>string expires = 2;</code>
   * @param value The expires to set.
   */
  private void setExpires(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  
    expires_ = value;
  }
  /**
   * <code>string expires = 2;</code>
   */
  private void clearExpires() {
    
    expires_ = getDefaultInstance().getExpires();
  }
  /**
   * <code>string expires = 2;</code>
   * @param value The bytes for expires to set.
   */
  private void setExpiresBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    expires_ = value.toStringUtf8();
    
  }

  public static final int IDENTITY_POOL_ID_FIELD_NUMBER = 3;
  private java.lang.String identityPoolId_;
  /**
   * <code>string identityPoolId = 3;</code>
   * @return The identityPoolId.
   */
  @java.lang.Override
  public java.lang.String getIdentityPoolId() {
    return identityPoolId_;
  }
  /**
   * <code>string identityPoolId = 3;</code>
   * @return The bytes for identityPoolId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getIdentityPoolIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(identityPoolId_);
  }
  /**
   * <code>string identityPoolId = 3;</code>
   * @param value The identityPoolId to set.
   */
  private void setIdentityPoolId(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  
    identityPoolId_ = value;
  }
  /**
   * <code>string identityPoolId = 3;</code>
   */
  private void clearIdentityPoolId() {
    
    identityPoolId_ = getDefaultInstance().getIdentityPoolId();
  }
  /**
   * <code>string identityPoolId = 3;</code>
   * @param value The bytes for identityPoolId to set.
   */
  private void setIdentityPoolIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    identityPoolId_ = value.toStringUtf8();
    
  }

  public static final int FIREHOSE_STREAM_NAME_FIELD_NUMBER = 4;
  private java.lang.String firehoseStreamName_;
  /**
   * <code>string firehoseStreamName = 4;</code>
   * @return The firehoseStreamName.
   */
  @java.lang.Override
  public java.lang.String getFirehoseStreamName() {
    return firehoseStreamName_;
  }
  /**
   * <code>string firehoseStreamName = 4;</code>
   * @return The bytes for firehoseStreamName.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getFirehoseStreamNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(firehoseStreamName_);
  }
  /**
   * <code>string firehoseStreamName = 4;</code>
   * @param value The firehoseStreamName to set.
   */
  private void setFirehoseStreamName(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  
    firehoseStreamName_ = value;
  }
  /**
   * <code>string firehoseStreamName = 4;</code>
   */
  private void clearFirehoseStreamName() {
    
    firehoseStreamName_ = getDefaultInstance().getFirehoseStreamName();
  }
  /**
   * <code>string firehoseStreamName = 4;</code>
   * @param value The bytes for firehoseStreamName to set.
   */
  private void setFirehoseStreamNameBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    firehoseStreamName_ = value.toStringUtf8();
    
  }

  public static final int STORED_TIMESTAMP_FIELD_NUMBER = 5;
  private long storedTimestamp_;
  /**
   * <code>int64 storedTimestamp = 5;</code>
   * @return The storedTimestamp.
   */
  @java.lang.Override
  public long getStoredTimestamp() {
    return storedTimestamp_;
  }
  /**
   * <code>int64 storedTimestamp = 5;</code>
   * @param value The storedTimestamp to set.
   */
  private void setStoredTimestamp(long value) {
    
    storedTimestamp_ = value;
  }
  /**
   * <code>int64 storedTimestamp = 5;</code>
   */
  private void clearStoredTimestamp() {

    storedTimestamp_ = 0L;
  }

  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials, Builder> implements
      // @@protoc_insertion_point(builder_implements:co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials)
      co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentialsOrBuilder {
    // Construct using co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string token = 1;</code>
     * @return The token.
     */
    @java.lang.Override
    public java.lang.String getToken() {
      return instance.getToken();
    }
    /**
     * <code>string token = 1;</code>
     * @return The bytes for token.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTokenBytes() {
      return instance.getTokenBytes();
    }
    /**
     * <code>string token = 1;</code>
     * @param value The token to set.
     * @return This builder for chaining.
     */
    public Builder setToken(
        java.lang.String value) {
      copyOnWrite();
      instance.setToken(value);
      return this;
    }
    /**
     * <code>string token = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearToken() {
      copyOnWrite();
      instance.clearToken();
      return this;
    }
    /**
     * <code>string token = 1;</code>
     * @param value The bytes for token to set.
     * @return This builder for chaining.
     */
    public Builder setTokenBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTokenBytes(value);
      return this;
    }

    /**
     * <code>string expires = 2;</code>
     * @return The expires.
     */
    @java.lang.Override
    public java.lang.String getExpires() {
      return instance.getExpires();
    }
    /**
     * <code>string expires = 2;</code>
     * @return The bytes for expires.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getExpiresBytes() {
      return instance.getExpiresBytes();
    }
    /**
     * <code>string expires = 2;</code>
     * @param value The expires to set.
     * @return This builder for chaining.
     */
    public Builder setExpires(
        java.lang.String value) {
      copyOnWrite();
      instance.setExpires(value);
      return this;
    }
    /**
     * <code>string expires = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearExpires() {
      copyOnWrite();
      instance.clearExpires();
      return this;
    }
    /**
     * <code>string expires = 2;</code>
     * @param value The bytes for expires to set.
     * @return This builder for chaining.
     */
    public Builder setExpiresBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setExpiresBytes(value);
      return this;
    }

    /**
     * <code>string identityPoolId = 3;</code>
     * @return The identityPoolId.
     */
    @java.lang.Override
    public java.lang.String getIdentityPoolId() {
      return instance.getIdentityPoolId();
    }
    /**
     * <code>string identityPoolId = 3;</code>
     * @return The bytes for identityPoolId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getIdentityPoolIdBytes() {
      return instance.getIdentityPoolIdBytes();
    }
    /**
     * <code>string identityPoolId = 3;</code>
     * @param value The identityPoolId to set.
     * @return This builder for chaining.
     */
    public Builder setIdentityPoolId(
        java.lang.String value) {
      copyOnWrite();
      instance.setIdentityPoolId(value);
      return this;
    }
    /**
     * <code>string identityPoolId = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearIdentityPoolId() {
      copyOnWrite();
      instance.clearIdentityPoolId();
      return this;
    }
    /**
     * <code>string identityPoolId = 3;</code>
     * @param value The bytes for identityPoolId to set.
     * @return This builder for chaining.
     */
    public Builder setIdentityPoolIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setIdentityPoolIdBytes(value);
      return this;
    }

    /**
     * <code>string firehoseStreamName = 4;</code>
     * @return The firehoseStreamName.
     */
    @java.lang.Override
    public java.lang.String getFirehoseStreamName() {
      return instance.getFirehoseStreamName();
    }
    /**
     * <code>string firehoseStreamName = 4;</code>
     * @return The bytes for firehoseStreamName.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getFirehoseStreamNameBytes() {
      return instance.getFirehoseStreamNameBytes();
    }
    /**
     * <code>string firehoseStreamName = 4;</code>
     * @param value The firehoseStreamName to set.
     * @return This builder for chaining.
     */
    public Builder setFirehoseStreamName(
        java.lang.String value) {
      copyOnWrite();
      instance.setFirehoseStreamName(value);
      return this;
    }
    /**
     * <code>string firehoseStreamName = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFirehoseStreamName() {
      copyOnWrite();
      instance.clearFirehoseStreamName();
      return this;
    }
    /**
     * <code>string firehoseStreamName = 4;</code>
     * @param value The bytes for firehoseStreamName to set.
     * @return This builder for chaining.
     */
    public Builder setFirehoseStreamNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setFirehoseStreamNameBytes(value);
      return this;
    }

    /**
     * <code>int64 storedTimestamp = 5;</code>
     * @return The storedTimestamp.
     */
    @java.lang.Override
    public long getStoredTimestamp() {
      return instance.getStoredTimestamp();
    }
    /**
     * <code>int64 storedTimestamp = 5;</code>
     * @param value The storedTimestamp to set.
     * @return This builder for chaining.
     */
    public Builder setStoredTimestamp(long value) {
      copyOnWrite();
      instance.setStoredTimestamp(value);
      return this;
    }
    /**
     * <code>int64 storedTimestamp = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearStoredTimestamp() {
      copyOnWrite();
      instance.clearStoredTimestamp();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "token_",
            "expires_",
            "identityPoolId_",
            "firehoseStreamName_",
            "storedTimestamp_",
          };
          java.lang.String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
              "\u0003\u0208\u0004\u0208\u0005\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials> parser = PARSER;
        if (parser == null) {
          synchronized (co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser
                      <co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials)
  private static final co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials DEFAULT_INSTANCE;
  static {
    AnalyticsCredentials defaultInstance = new AnalyticsCredentials();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      AnalyticsCredentials.class, defaultInstance);
  }

  public static co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AnalyticsCredentials> PARSER;

  public static com.google.protobuf.Parser<AnalyticsCredentials> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
