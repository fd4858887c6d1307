/*
 * Maps an account record to and from the JCE tagged binary format. readFrom decodes each field by
 * its tag number, and writeTo encodes the fields in the same ascending tag order. The nested
 * UserAccount and ContactInfo values and both byte arrays are decoded through static prototype
 * objects that every instance shares and that are created on the first read. Required tags (1, 3,
 * 5 to 9 and 21) must be present on input. The reference fields among them must be set before
 * writeTo, because it writes them without a null check; tags 14 to 20 are not used.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AccountProfile extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Optional field: java.lang.String .
     */
    public String name = "";

    /**
     * Required field: app.transport.ContactInfo .
     */
    public app.transport.ContactInfo profile = null;

    /**
     * Optional field: int .
     */
    public int flags = 0;

    /**
     * Required field: int .
     */
    public int version = 0;

    /**
     * Required field: java.lang.String .
     */
    public String title = "";

    /**
     * Required field: int .
     */
    public int status = 0;

    /**
     * Required field: long .
     */
    public long createdAt = 0L;

    /**
     * Required field: long .
     */
    public long updatedAt = 0L;

    /**
     * Optional field: int .
     */
    public int level = 0;

    /**
     * Optional field: java.lang.String .
     */
    public String nickname = "";

    /**
     * Optional field: java.lang.String .
     */
    public String avatar = "";

    /**
     * Optional field: byte[] .
     */
    public byte[] blob = null;

    /**
     * Required field: byte[] .
     */
    public byte[] signature = null;

    public AccountProfile() {
    }

    /**
     * Each read passes a tag and a required flag. A missing required tag makes decoding fail,
     * while a missing optional primitive returns the value passed in, so a reused instance keeps
     * its previous flags or level when those tags are absent.
     */
    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        // The cached instance only tells the stream which struct type to decode; the decoded value
        // assigned to user is a separate object.
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        name = jceis.readString(2, false);
        if (null == cache_profile) {
            cache_profile = new app.transport.ContactInfo();
        }
        profile = (app.transport.ContactInfo) jceis.read(cache_profile, 3, true);
        flags = jceis.read(flags, 4, false);
        version = jceis.read(version, 5, true);
        title = jceis.readString(6, true);
        status = jceis.read(status, 7, true);
        createdAt = jceis.read(createdAt, 8, true);
        updatedAt = jceis.read(updatedAt, 9, true);
        level = jceis.read(level, 10, false);
        nickname = jceis.readString(11, false);
        avatar = jceis.readString(12, false);
        // A one-byte array is enough as a prototype, since only its type steers the read of tag
        // 13.
        if (null == cache_blob) {
            cache_blob = new byte[1];
            cache_blob[0] = 0;
        }
        blob = (byte[]) jceis.read(cache_blob, 13, false);
        if (null == cache_signature) {
            cache_signature = new byte[1];
            cache_signature[0] = 0;
        }
        // The signature sits at tag 21, after the gap from tag 13, and it is required even though
        // blob before it is optional.
        signature = (byte[]) jceis.read(cache_signature, 21, true);
    }

    /**
     * Optional primitives such as flags and level are always written, even at 0; only the optional
     * strings and blob are skipped when null.
     */
    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        if (null != this.name) {
            jceos.write(name, 2);
        }
        jceos.write(profile, 3);
        jceos.write(flags, 4);
        jceos.write(version, 5);
        jceos.write(title, 6);
        jceos.write(status, 7);
        jceos.write(createdAt, 8);
        jceos.write(updatedAt, 9);
        jceos.write(level, 10);
        if (null != this.nickname) {
            jceos.write(nickname, 11);
        }
        if (null != this.avatar) {
            jceos.write(avatar, 12);
        }
        if (null != this.blob) {
            jceos.write(blob, 13);
        }
        jceos.write(signature, 21);
    }

    static app.transport.UserAccount cache_user;
    static app.transport.ContactInfo cache_profile;
    static byte[] cache_blob;
    static byte[] cache_signature;
}
