/*
 * Parses task records received as SmartFox objects into TaskData entries and, when an A/B switch
 * is on, reorders them for display. fromSFSArray calls fromSFSObject for each element, which also
 * pushes that task's id and status into the shared AppData city info, so after a batch those hold
 * the last element's values. classifyList then moves the task with the lowest priority value to
 * the front and flags it. It sorts the rest by category and flags the first task of categories 1
 * to 3 as section heads.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.common.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskData implements Serializable {


    private static final long serialVersionUID = -3366665502937717930L;
    private int taskId;
    private int assignmentId;
    private String title;
    private String target;
    private String content;
    private RewardData reward;
    private int status;
    private int taskType;   // taskType 1. 普通任务 2.每日任务
    private int recommend;  //  priority 任务分类  1-永远置前的任务  2-当前推荐任务  3-其他
    private int category;   //  task_category 任务分类 1-开发都市 2-国家运营 3-军队建设 
    /**
     * Set only by classifyList. It is distinct from the int recommend field, which holds the
     * server priority and shares the overloaded setRecommend name.
     */
    private boolean isRecommend; // 是否为推荐任务（排在列表首位）
    private boolean isSectionStart;// 是否头部
    
    private List<ActivityRewardData> rewardList;
    public boolean isRecommend() {
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	public boolean isSectionStart() {
		return isSectionStart;
	}
	public void setSectionStart(boolean isSectionStart) {
		this.isSectionStart = isSectionStart;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public List<ActivityRewardData> getRewardList() {
		return rewardList;
	}
	public void setRewardList(List<ActivityRewardData> rewardList) {
		this.rewardList = rewardList;
	}
	public int getTaskType() {
		return taskType;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	public int getAssignmentId() {
		return assignmentId;
	}
	public void setAssignmentId(int assignmentId) {
		this.assignmentId = assignmentId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public RewardData getReward() {
		return reward;
	}
	public void setReward(RewardData reward) {
		this.reward = reward;
	}
	/**
	 * 解析sfs的资料
	 */
	public static TaskData fromSFSObject(ISFSObject param){
		TaskData data=new TaskData();
		data.setStatus(param.getInt("status"));
		data.setTaskId(param.getInt("task_id"));
		// Side effect on shared state: every parsed task overwrites the city info's current task
		// and status.
		AppData.getInstance().getCityInfo().setCurrentTask(param.getInt("task_id"));
		AppData.getInstance().getCityInfo().setCurrentTaskStatus(param.getInt("status"));
		data.setAssignmentId(param.getInt("assignment_id"));
		data.setTitle(param.getUtfString("title"));
		data.setTarget(param.getUtfString("target"));
		data.setContent(param.getUtfString("content"));
		data.setTaskType(param.getInt("task_type"));
		// priority and task_category are optional and stay 0 when absent, which sorts such tasks
		// ahead of the others in classifyList.
		if (param.containsKey("priority")) {
			data.setRecommend(param.getInt("priority").intValue());
		}
		if (param.containsKey("task_category")) {
			data.setCategory(param.getInt("task_category"));
		}
		// Type 1 tasks read their reward from this same object through RewardData. Other types use
		// the items array, and without one rewardList stays null.
		if (data.getTaskType() == 1) {
			data.setReward(RewardData.fromSFSObject(param));
		}else {
			if (param.containsKey("items")) {
				SFSArray ary = (SFSArray) param.getSFSArray("items");
				List<ActivityRewardData> taskRewardData = ActivityRewardData.setTaskRewardData(ary);
				data.setRewardList(taskRewardData);
			}
		}
		return data;
	}
	
	public static List<TaskData> fromSFSArray(ISFSArray array){
		List<TaskData> list=new ArrayList<TaskData>();
		// The early return keeps classifyList from running on an empty list, where remove(0) would
		// throw IndexOutOfBoundsException.
		if (array == null || array.size() == 0) {
			return list;
		}
		
		int size=array.size();
		for(int i=0;i<size;i++){
			ISFSObject obj=array.getSFSObject(i);
			TaskData data = fromSFSObject(obj);
			list.add(data);
		} 
		// classifyList sorts the list in place, so its return value is not needed here.
		if (CommonUtil.checkAB("task_process_modify_A")) {
			classifyList(list);
		}
		return list;
	}
	
	// 按优先级取出推荐任务放在首位，其余按分类排序并标记每个分类的第一项
	private static List<TaskData> classifyList(List<TaskData> list){
		// Collections.sort is stable, so tasks with equal priority keep their server order. For
		// priorities 3, 1, 2, the task with 1 comes first and is taken out.
		Collections.sort(list, new Comparator<TaskData>() {

			@Override
			public int compare(TaskData lhs, TaskData rhs) {
					return lhs.getRecommend() - rhs .getRecommend();
			}
			}); 
		TaskData recommendTask = list.remove(0);
		recommendTask.setRecommend(true);
		
		// This sort is also stable: for categories 2, 1, 2 the order becomes 1, 2, 2, with the two
		// category-2 tasks in their previous order.
		Collections.sort(list, new Comparator<TaskData>() {
			
			@Override
			public int compare(TaskData lhs, TaskData rhs) {
				return lhs.getCategory() - rhs.getCategory();
			}
		});
		boolean DevelopCityFlag = false;
		boolean DevelopResourceFlag = false;
		boolean DevelopMilitaryFlag = false;
		// Only the first task of categories 1, 2 and 3 is marked, and other category values get no
		// head. The removed recommended task is not counted, so the first remaining task of its
		// category is still marked.
		for (int i = 0; i < list.size(); i++) {
			TaskData data = list.get(i);
			if (data.getCategory() == 1 && !DevelopCityFlag) {
				data.setSectionStart(true);
				DevelopCityFlag = true;
			}else if (data.getCategory() == 2 && !DevelopResourceFlag) {
				data.setSectionStart(true);
				DevelopResourceFlag = true;
			}else if (data.getCategory() == 3 && !DevelopMilitaryFlag) {
				data.setSectionStart(true);
				DevelopMilitaryFlag = true;
			}
		}
		// Put back at index 0 so the recommended task leads regardless of its category.
		list.add(0, recommendTask);
		return list;
	}
	@Override
	public String toString() {
		return "TaskData [taskid:"+taskId+",title:"+title+"]";
	}
}
