/**
 * A mutable pair holding a string key and a string value.
 */
public final class KeyValue {
   public String key;
   public String value;
}
