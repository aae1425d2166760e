package com.talriro.jupiter.client;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talriro.jupiter.ICallBack;
import com.talriro.jupiter.callback.ModuleCallBack;
import com.talriro.jupiter.response.GetMessageListResponse;
import com.talriro.jupiter.response.LatestMessage;
import com.talriro.jupiter.response.LatestSessionListResponse;

import java.util.List;

/**
 * @description: 消息管理
 *
 **/
public class WDMsgManager extends IManager {
    private static final String TAG = "WDMsgManager";

    private static WDMsgManager sInstance = new WDMsgManager();
    private WDMsgManager() {}
    public static WDMsgManager getInstance() {
        if (sInstance == null) {
            synchronized(WDMsgManager.class) {
                sInstance = new WDMsgManager();
            }
        }

        return sInstance;
    }

    /**
     * 获取消息列表
     * @param maxSeq    最大序号(不包括), 首次发起请求传入-1，服务器会从最新消息开始返回
     * @param minSeq    最小序号(不包括), 首次发起请求传入-1，服务器会返回最新count条消息
     * @param sessionId 消息会话id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @return
     */
    public List<WDMessage> getMessageList(int maxSeq, int minSeq, String sessionId, long timestamp) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getMessageListV2(maxSeq, minSeq, sessionId, timestamp);

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取消息列表
     * @param maxSeq    最大序号(不包括), 首次发起请求传入-1，服务器会从最新消息开始返回
     * @param minSeq    最小序号(不包括), 首次发起请求传入-1，服务器会返回最新count条消息
     * @param sessionId 消息会话id
     * @param searchSessionId 搜索会话id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @return
     */
    public List<WDMessage> getMessageList(int maxSeq, int minSeq, String sessionId, String  searchSessionId, long timestamp) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getMessageListV4(maxSeq, minSeq, sessionId, searchSessionId, timestamp);

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 根据时间戳分页获取单聊消息列表.
     * @param sessionId 消息会话id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @param time      根据传入的时间戳来拉取消息，传-1表示不限时间段
     * @param count 拉回来的消息个数
     * @param asc		true-按照升序的时间顺序;false-按照降序的时间顺序
     * @return
     */
    public List<WDMessage> getMessageList(String sessionId, long timestamp, long time, int count, boolean asc) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getMessageListV3(sessionId, timestamp, time, count, asc);

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据时间戳分页获取单聊消息列表.
     * @param sessionId 消息会话id
     * @param searchSessionId 搜索的会话id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @param time      根据传入的时间戳来拉取消息，传-1表示不限时间段
     * @param count 拉回来的消息个数
     * @param asc		true-按照升序的时间顺序;false-按照降序的时间顺序
     * @return
     */
    public List<WDMessage> getMessageList(String sessionId, String searchSessionId, long timestamp, long time, int count, boolean asc) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getMessageListV5(sessionId, searchSessionId, timestamp, time, count, asc);

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取群消息列表
     * @param maxSeq    最大序号(不包括), 首次发起请求传入-1，服务器会从最新消息开始返回
     * @param minSeq    最小序号(不包括), 首次发起请求传入-1，服务器会返回最新count条消息
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @return
     */
    public List<WDMessage> getGroupMessageList(int maxSeq, int minSeq, long timestamp) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getGroupMessageList(maxSeq, minSeq, timestamp);
            Log.d(TAG, "getGroupMessageList >>>" + result);
            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据maxSeq和minSeq异步获取群消息列表
     * @param maxSeq    最大序号(不包括), 首次发起请求传入-1，服务器会从最新消息开始返回
     * @param minSeq    最小序号(不包括), 首次发起请求传入-1，服务器会返回最新count条消息
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     */
    public void getGroupMessageListAsync(int maxSeq, int minSeq, long timestamp, final ModuleCallBack<GetMessageListResponse> callback) {
        if (!checkBinder())
            return;

        ICallBack cb = new ICallBack.Stub() {
            @Override
            public void callback(String result) throws RemoteException {
                Log.d(TAG, "getGroupMessageListAsync result[" + result + "]");
                callbackResult(callback, result, GetMessageListResponse.class);
            }
        };

        try {
            BinderManager.getInstance().getBinder().getGroupMessageListAsyn(maxSeq, minSeq, timestamp, cb);
        } catch (RemoteException e) {
            e.printStackTrace();
            callbackError(callback);
        } catch (Exception e) {
            Log.d(TAG, "getGroupMessageListAsync Exception[" + e.getMessage() + "]");
            e.printStackTrace();
        }
    }

    /**
     * 根据时间戳分页获取群聊消息列表.
     * @param groupId 消息会话id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @param count 拉回来的消息个数
     * @param asc		true-按照升序的时间顺序;false-按照降序的时间顺序
     * @return
     */
    public List<WDMessage> getGroupMessageList(long groupId, long timestamp, int count, boolean asc) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getGroupMessageListV2(groupId, timestamp, count, asc);
            Log.d(TAG, "getGroupMessageList result[" + result + "]");
            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);

            return response.list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据时间戳分页异步获取群聊消息列表
     * @param groupId 群id
     * @param timestamp 根据传入的timestamp来拉取消息，传-1表示拉最新的消息
     * @param count 拉回来的消息个数
     * @param asc		true-按照升序的时间顺序;false-按照降序的时间顺序
     */
    public void getGroupMessageListAsync(long groupId, long timestamp, int count, boolean asc, final ModuleCallBack<GetMessageListResponse> callback) {
        if (!checkBinder())
            return;

        ICallBack cb = new ICallBack.Stub() {
            @Override
            public void callback(String result) throws RemoteException {
                Log.d(TAG, "getGroupMessageListAsync result[" + result + "]");
                callbackResult(callback, result, GetMessageListResponse.class);
            }
        };

        try {
            BinderManager.getInstance().getBinder().getGroupMessageListAsynV2(groupId, timestamp, count, asc, cb);
        } catch (RemoteException e) {
            e.printStackTrace();
            callbackError(callback);
        }
    }

    /**
     * 保存本地消息(存到数据库,但不发送到服务器)
     * @param msgType      消息类型
     * @param uids         发送对方ids
     * @param extra        扩展字段
     * @param msgId		   消息id
     * @param content      消息内容
     */
    public int saveLocaFrontlMsg(int msgType, String uids, String content, long msgId, String extra){
        return saveLocalMessage(msgType, uids, content, msgId, extra, true);
    }

    public int saveLocalMessage(int msgType, String uids, String content, long msgId, String extra, boolean desc) {
        if (uids == null)
            return -1;

        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().saveLocalMessageV2(msgType, uids, content, msgId, extra, desc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取当前会话消息条数, 包括会话里已发和待发消息总数
     * @param sessionId 消息会话id
     * @return
     */
    public int getMessageNum(long sessionId) {
        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getMessageNum(sessionId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取群当前会话消息条数,包括会话里已发和待发消息总数
     * @param groupId 群id
     * @return
     */
    public int getGroupMessageNum(long groupId) {
        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getGroupMessageNum(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 设置消息已读
     * @param msgType 消息类型
     * @param sid       会话id
     */
    public void readMessage(int msgType, int sid) {
        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().readMessage(msgType, sid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定消息
     * @param msgType 消息类型
     * @param id       消息id
     */
    public void deleteMessage(int msgType, int id) {
        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().deleteMessage(msgType, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息id查找消息
     * @param msgType  消息类型
     * @param msgId    消息id
     * @return
     */
    public WDMessage findMsgByMsgId(int msgType, int msgId) {
        if (!checkBinder())
            return null;

        try {
            String msgJson = BinderManager.getInstance().getBinder().findMsgByMsgId(msgType, msgId);
            if (msgJson != null) {
                Log.d(TAG, "获取到消息信息：" + msgJson);

                return new Gson().fromJson(msgJson, WDMessage.class);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据关键字查询历史消息
     * @param msgType 消息类型
     * @param sid       会话id
     * @param seq       序号
     * @param count     个数
     * @param msgId     消息id
     * @param keyword   关键字
     * @return
     */
    public List<WDMessage> queryMsgListByKeywords(int msgType, String sid, long seq,
                                                  int count, int msgId, String keyword){
        if (sid == null)
            return null;

        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().queryMsgListByKeywordsV2(msgType, sid, seq, count, msgId, keyword);
            Log.d(TAG, "queryMsgListByKeywords result[" + result + "]");
            if (TextUtils.isEmpty(result))
                return null;

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据消息id和范围查询历史消息
     * @param msgType 消息类型
     * @param sid       会话id
     * @param seq       序号
     * @param count     个数
     * @param msgId     消息id
     * @param range     范围
     * @return
     */
    public List<WDMessage> queryMsgListByIdAndRange(int msgType, String sid, long seq, int count, int msgId, int range){
        if (sid == null)
            return null;

        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder()
                    .queryMsgListByIdAndRangeV2(msgType, sid, seq, count, msgId, range);

            Log.d(TAG, "queryMsgListByIdAndRange result[" + result + "]");
            if (TextUtils.isEmpty(result))
                return null;

            GetMessageListResponse response = mGson.fromJson(result, GetMessageListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据关键字, 消息类型和会话id查询匹配的消息数量
     * @param type 消息类型
     * @param sid 会话id
     * @param key 关键字
     * @return
     */
    public int queryCountByContent(int type, long sid, String key) {
        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().queryCountByContent(type, sid, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


    /**
     * 根据时间戳分页获取会话图片消息列表.
     * @param sessionId 会话id
     * @param timestamp	根据传入的时间戳来拉取消息
     * @param count 拉回来的消息个数
     * @param asc		true-按照升序的时间顺序;false-按照降序的时间顺序
     * @return
     */
    public String getPictureMsgList(String sessionId, int type, long timestamp, long time, int count, boolean asc) {
        if (sessionId == null)
            return null;

        if (!checkBinder())
            return null;

        try {
            return BinderManager.getInstance().getBinder().getPictureMsgList(sessionId, type, timestamp, time, count, asc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取最新会话列表
     * @return LatestSessionListResponse
     */
    public List<LatestMessage> getLatestSessionList() {
        if (!checkBinder())
            return null;

        try {
            String json = BinderManager.getInstance().getBinder().getLatestSessionList();
            Log.d(TAG, "getLatestSessionList result[" + json + "]");
            if (TextUtils.isEmpty(json))
                return null;

            LatestSessionListResponse response = new Gson().fromJson(json, LatestSessionListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取最新会话列表
     * @return LatestSessionListResponse
     */
    public List<LatestMessage> getLatestSessionList(String msgType) {
        if (!checkBinder())
            return null;

        try {
            String json = BinderManager.getInstance().getBinder().getLatestSessionListV2(msgType);
            Log.d(TAG, "getLatestSessionList result[" + json + "]");
            if (TextUtils.isEmpty(json))
                return null;

            LatestSessionListResponse response = new Gson().fromJson(json, LatestSessionListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取最新会话列表
     * @return LatestSessionListResponse
     */
    public List<LatestMessage> getLatestSessionList(String sessionId, String searchSessionId) {
        if (!checkBinder())
            return null;

        try {
            String json = BinderManager.getInstance().getBinder().getLatestSessionListV3(sessionId, searchSessionId);
            Log.d(TAG, "getLatestSessionList result[" + json + "]");
            if (TextUtils.isEmpty(json))
                return null;

            LatestSessionListResponse response = new Gson().fromJson(json, LatestSessionListResponse.class);
            return response.list;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 清除对应会话的未读消息的个数和状态
     * @param eixtKey 回话id
     * @param type 会话类型
     */
    public void cleanSessionUnreadStatus(String eixtKey, long type) {
        if (eixtKey == null)
            return;

        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().cleanSessionUnreadStatusV2(eixtKey, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除对应会话的未读消息的个数和状态
     * @param eixtKey 回话id
     * @param searchEixtKey 回话id
     * @param type 会话类型
     */
    public void cleanSessionUnreadStatus(String eixtKey, String searchEixtKey, long type) {
        if (eixtKey == null)
            return;

        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().cleanSessionUnreadStatusV3(eixtKey, searchEixtKey, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前最新消息
     * @param type 消息会话id
     * @return LatestMessage
     */
    public LatestMessage getCurrentLatestMessage(long type) {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getCurrentLatestMessage(type);

            Log.d(TAG, "getCurrentLatestMessage result[" + result + "]");
            return new Gson().fromJson(result, LatestMessage.class);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除会话
     * @param key 回话id
     * @param type 会话类型
     * @param count 拉的消息个数
     * @param asc true-按照升序的时间顺序;false-按照降序的时间顺序
     */
    public void deleteChatSession(String key, int type, long count, boolean asc) {
        if (key == null)
            return;

        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().deleteChatSessionV2(key, type, count, asc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除会话
     * @param key 回话id
     * @param type 会话类型
     * @param count 拉的消息个数
     * @param asc true-按照升序的时间顺序;false-按照降序的时间顺序
     */
    public void deleteChatSession(String key, String searchKey, int type, long count, boolean asc) {
        if (key == null)
            return;

        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().deleteChatSessionV3(key, searchKey, type, count, asc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 置顶指定会话
     * @param key 回话id
     * @param time 消息拉取截止时间
     */
    public void topSession(String key, long time) {
        if (key == null)
            return;

        if (!checkBinder())
            return;

        try {
            BinderManager.getInstance().getBinder().topSessionV2(key, time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消置顶指定会话
     *
     * @param key 回话id
     * @param type 会话类型
     *
     */
    public void cancelTopSession(String key, long type) {
        if (key == null || type <= 0 )
            return;

        if (!checkBinder())
            return;
        try {
            BinderManager.getInstance().getBinder().cancelTopSessionV2(key, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前未读消息个数
     *
     * @param key 回话id
     * @param type 会话类型
     * @return
     */
    public int getUnReadMessageNum(String key, long type) {
        if (key == null)
            return -1;

        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getUnReadMessageNumV2(key, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取当前未读消息个数
     * @param key 回话id
     * @return
     */
    public int getUnReadMessageNum(String key) {
        if (key == null)
            return -1;

        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getUnReadMessageNumV3(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取当前未读消息个数
     *
     * @param key 回话id
     * @param searchKey   搜索的会话id
     * @return
     */
    public int getUnReadMessageNum(String key, String searchKey, long type) {
        if (key == null)
            return -1;

        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getUnReadMessageNumV4(key, searchKey, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取当前未读消息个数
     * @param key 回话id
     * @param searchKey 搜索的 回话id
     * @return
     */
    public int getUnReadMessageNum(String key, String searchKey) {
        if (key == null)
            return -1;

        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getUnReadMessageNumV5(key, searchKey);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取所有会话未读消息个数
     *
     * @return
     */
    public int getUnReadTotalMessageNum() {
        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getUnReadMessageNumV2("", -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取第一条未读的@我的消息
     * @return
     */
    public int getFirstUnReadAtMeMsg(long type) {
        if (!checkBinder())
            return -1;

        try {
            return BinderManager.getInstance().getBinder().getFirstUnReadAtMeMsg(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public LatestMessage getLastMessage() {
        if (!checkBinder())
            return null;

        try {
            String result = BinderManager.getInstance().getBinder().getLastMessage();

            Log.d(TAG, "getLastMessage >>> " + result);

            if (TextUtils.isEmpty(result))
                return null;

            return mGson.fromJson(result, LatestMessage.class);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

}
