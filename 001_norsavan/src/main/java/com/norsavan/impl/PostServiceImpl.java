/*
 * Spring service that hands post lookups, inserts, updates and deletes straight to the injected
 * PostDao and returns its results unchanged. Paged search writes the pager's window into the
 * caller's condition map, stores the matching total on the pager, then fetches that page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PostDao;
import com.norsavan.model.Post;
import com.norsavan.service.PostService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PostServiceImpl implements PostService {

	@Autowired
	private PostDao postDao;

	public Post get(int postid) {
		return postDao.get(postid);
	}

	public List<Post> getAll() {
		return postDao.getAll();
	}

	public int insert(Post post) {
		return postDao.insert(post);
	}

	public int insertSelective(Post post) {
		return postDao.insertSelective(post);
	}

	public int update(Post post) {
		return postDao.update(post);
	}

	public int updateSelective(Post post) {
		return postDao.updateSelective(post);
	}

	/**
	 * Runs in a new transaction, suspending any transaction the caller has open.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Post> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		// Changes the caller's map in place; both DAO queries below read these keys.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());		
		
		int rowCount = postDao.searchPageCount(conditions);
		// The caller reads the total from the pager, since only the page list is returned.
		pager.setRowCount(rowCount);
		List<Post> list = postDao.searchPage(conditions);
		return list;
	}

	public int delete(int postid) {
		return postDao.delete(postid);
	}

}
