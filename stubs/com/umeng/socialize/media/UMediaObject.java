// Stand-in for the Umeng social SDK's UMediaObject (com.umeng.socialize.media): what a share can carry.
package com.umeng.socialize.media;

public interface UMediaObject {
}
