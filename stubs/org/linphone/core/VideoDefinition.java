// Stand-in for the SIP calling SDK: a named video size (the stand-in sends no video).
package org.linphone.core;

public class VideoDefinition {
}
