/*
 * Declares channel storage: bulk insert and update, reads as a list, as one row by channel id or
 * as observed LiveData, deletion by channel id, and an order-number change keyed by unique id.
 */
package com.jallavex.app.db.dao;

import android.arch.lifecycle.LiveData;

import com.jallavex.app.db.entity.YoutubeTypeEntity;

import java.util.List;

public interface ChannelDao {

    long[] insertChannels(List<YoutubeTypeEntity> list);

    int updateChannels(List<YoutubeTypeEntity> list);

    LiveData<List<YoutubeTypeEntity>> observeChannels();

    List<YoutubeTypeEntity> getAllChannels();

    YoutubeTypeEntity getChannel(String channelId);

    void deleteChannel(String channelId);

    void updateOrderNum(int orderNum, String uniqueId);
}
