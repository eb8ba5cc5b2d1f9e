package com.dorretor.app.ocridentification.udresult;

/**
 * Base of the face-check results; UDIDFaceSimpleResult extends it and nothing else uses either.
 */
public class UDIDFaceResult {
}
