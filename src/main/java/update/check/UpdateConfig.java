package update.check;

public class UpdateConfig {
    // Field names are the JSON keys: a holds the MD5 digest, b the file URL.
    public String a;
    public String b;
}
