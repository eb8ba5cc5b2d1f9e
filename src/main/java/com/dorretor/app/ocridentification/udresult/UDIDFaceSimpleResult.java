/*
 * A subtype of UDIDFaceResult that declares no members of its own.
 */
package com.dorretor.app.ocridentification.udresult;

public class UDIDFaceSimpleResult extends  UDIDFaceResult {
}
