// Stand-in for the Facebook SDK (com.facebook.share.model): what a share dialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
