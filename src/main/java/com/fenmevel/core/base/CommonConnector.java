package com.fenmevel.core.base;

/**
 * Connector calls shared by every connector: the media report.
 */
public interface CommonConnector {
    void reportedData(String media, String extension, String promotion_id);
}
