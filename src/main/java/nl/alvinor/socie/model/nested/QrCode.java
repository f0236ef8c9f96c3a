package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * The community's QR code settings. No code reads its fields yet.
 */
public class QrCode implements Serializable {
}
