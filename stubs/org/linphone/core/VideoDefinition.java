// Stand-in for the SIP calling SDK: a named video size.
package org.linphone.core;

public class VideoDefinition {
    final String name;

    VideoDefinition(String name) {
        this.name = name;
    }
}
