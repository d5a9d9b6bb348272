/*
 * Routes IsoDep.transceive under Robolectric to the card returned by ContactlessCard.get(). A null
 * answer from the card becomes an IOException, which is what the reader sees when the tag is gone.
 */
package standin.nfc;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/** Robolectric's IsoDep, connected to the test card held to the phone (ContactlessCard). */
@Implements(IsoDep.class)
public class ShadowContactlessIsoDep extends ShadowIsoDep {
    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        byte[] answer = ContactlessCard.get().transceive(data);
        if (answer == null) {
            throw new IOException("Tag was lost.");
        }
        return answer;
    }
}
