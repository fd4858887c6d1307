/*
 * Checks that the app's Jce structs survive an encode and decode through JceOutputStream and
 * JceInputStream. The first two tests cover nested structs, byte arrays, lists, maps and absent
 * optional structs, and the third expects decode errors when a required tag is missing. Every case
 * goes through roundTrip, which encodes one struct and decodes the bytes into a separately
 * supplied target, so the target may be of a different type than the one written.
 */
package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class JceStructRoundTripTest {

    /**
     * The target is passed in rather than created here, so the same helper serves both true round
     * trips and cross-type decoding. It returns the filled target.
     */
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    private static UserAccount user(long id, String name) {
        UserAccount u = new UserAccount();
        u.id = id;
        u.name = name;
        return u;
    }

    @Test
    public void accountProfileKeepsNestedStructsBytesAndHighTags() {
        AccountProfile p = new AccountProfile();
        // 9000000001 does not fit in an int, so all 64 bits of the id must come back.
        p.user = user(9000000001L, "王店长");
        p.profile = new ContactInfo();
        p.profile.code = -7;
        p.profile.name = "Shop 1";
        p.profile.street = "Main St";
        p.profile.remark = null;
        // 70000 lies past the short range of 32767.
        p.version = 70000;
        p.title = "manager";
        p.createdAt = 1500000000000L;
        p.updatedAt = -1L;
        p.nickname = null;
        p.blob = new byte[]{1, 2, 3};
        // (byte) 0xFF is −1. The array must come back byte for byte, including the sign bit and
        // the trailing zero.
        p.signature = new byte[]{(byte) 0xFF, 0};

        AccountProfile r = roundTrip(p, new AccountProfile());

        assertEquals(9000000001L, r.user.id);
        assertEquals("王店长", r.user.name);
        assertEquals(-7, r.profile.code);
        assertEquals("Main St", r.profile.street);
        // A string written as null is expected to stay null after decoding, not to become empty.
        assertNull(r.profile.remark);
        assertEquals(70000, r.version);
        assertEquals("manager", r.title);
        assertEquals(1500000000000L, r.createdAt);
        assertEquals(-1L, r.updatedAt);
        assertNull(r.nickname);
        // avatar is never assigned, so this pins the value an untouched field decodes to.
        assertEquals("", r.avatar);
        assertArrayEquals(new byte[]{1, 2, 3}, r.blob);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0}, r.signature);
    }

    @Test
    public void listsMapsAndOptionalStructsRoundTrip() {
        PagedEntries page = new PagedEntries();
        page.owner = new NamedId();
        page.owner.id = 3;
        page.entries = new ArrayList<MediaEntry>();
        MediaEntry a = new MediaEntry();
        a.name = "a.jpg";
        a.size = 300000;
        a.extra = new ExtraData();
        a.extra.type = 2;
        a.extra.data = new byte[]{4, 5};
        // b sets only url and leaves extra unassigned.
        MediaEntry b = new MediaEntry();
        b.url = "http://files.example/b";
        page.entries.add(a);
        page.entries.add(b);
        page.hasMore = true;

        PagedEntries r = roundTrip(page, new PagedEntries());
        assertEquals(3, r.owner.id);
        assertEquals(2, r.entries.size());
        assertEquals(300000, r.entries.get(0).size);
        assertArrayEquals(new byte[]{4, 5}, r.entries.get(0).extra.data);
        assertEquals("http://files.example/b", r.entries.get(1).url);
        // The optional nested struct that was never set decodes as null.
        assertNull(r.entries.get(1).extra);
        assertTrue(r.hasMore);

        ItemBatch batch = new ItemBatch();
        batch.batchId = "B1";
        batch.batchName = "daily";
        batch.attributes = new HashMap<String, String>();
        batch.attributes.put("store", "S01");
        // An empty-string value must survive. Maps are compared with equals, so entry order does
        // not matter.
        batch.attributes.put("note", "");
        ItemBatch rb = roundTrip(batch, new ItemBatch());
        assertEquals(batch.attributes, rb.attributes);
        // items is never set on the batch, and it must stay null.
        assertNull(rb.items);

        ServiceSpec spec = new ServiceSpec();
        // A null name inside a nested struct.
        spec.user = user(1, null);
        spec.name = "sync";
        spec.options = new OptionSet();
        spec.options.options = new HashMap<String, String>();
        spec.options.options.put("interval", "60");
        ServiceSpec rs = roundTrip(spec, new ServiceSpec());
        assertNull(rs.user.name);
        assertEquals("60", rs.options.options.get("interval"));
        // min is never assigned; the check pins the value it decodes to.
        assertEquals(1, rs.min);
    }

    @Test
    public void missingRequiredTagRaisesDecodeError() {
        OwnerBox box = new OwnerBox();
        box.owner = new NamedId();
        box.owner.id = 5;
        try {
            // Tag 1 reads as a UserAccount, but LoginRequest's required password (tag 2) is absent.
            roundTrip(box, new LoginRequest());
            fail("expected JceDecodeException");
        } catch (JceDecodeException expected) {
            // The message must name the missing tag, not just report a failure.
            assertTrue(expected.getMessage(), expected.getMessage().contains("tag 2 not found"));
        }
        TextValue empty = new TextValue();
        empty.text = null;
        try {
            // A null text writes no field at all, so NamedId's required id (tag 1) is missing.
            roundTrip(empty, new NamedId());
            fail("expected JceDecodeException");
        } catch (JceDecodeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("tag 1 not found"));
        }
    }
}
