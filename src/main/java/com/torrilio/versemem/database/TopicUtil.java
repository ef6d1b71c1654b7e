/*
 * Turns a topic list into display data: the names in list order and the position of the topic last
 * shown.
 */
package com.torrilio.versemem.database;

import android.support.v7.app.AppCompatActivity;

import com.torrilio.versemem.model.Topic;

import java.util.ArrayList;
import java.util.List;

public abstract class TopicUtil {

    /**
     * Gives 0 when no topic is stored or its id is absent; ids 4, 9, 12 with a stored 9 give 1.
     */
    public static int getPositionOfLastTopicDisplayed(AppCompatActivity topicsActivity, List<Topic> topics) {
        int selectedIndex = 0; // First position is the default
        long lastTopicId = SharedPreferencesUtil.getLastTopicId(topicsActivity);
        if (lastTopicId != -1L) {
            for (int i = 0; i < topics.size(); i++) {
                Topic topic = topics.get(i);
                if (topic.getId() == lastTopicId) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Names keep the list's order, so their indexes match the positions found above.
     */
    public static List<String> getTopicNames(List<Topic> topics) {
        List<String> topicNames = new ArrayList<>(topics.size());
        for (Topic topic : topics) {
            topicNames.add(topic.getName());
        }
        return topicNames;
    }

}
