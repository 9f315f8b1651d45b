/*
 * Manages Powergroup records and their Groupprivilege rows on top of three DAOs, and most methods
 * pass straight through to PowergroupDao. searchPage, delete, create and edit add checks and
 * several writes, and each runs in its own REQUIRES_NEW transaction, so its writes commit or roll
 * back apart from any caller's transaction. Those multi-step methods return a DAO row count on
 * success, or a small status code when they refuse.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.GroupprivilegeDao;
import com.norsavan.dao.PowergroupDao;
import com.norsavan.dao.UsergroupDao;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Powergroup;
import com.norsavan.model.Usergroup;
import com.norsavan.service.PowergroupService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PowergroupServiceImpl implements PowergroupService{
	@Autowired
	private PowergroupDao powergroupDao;

	@Autowired
	private GroupprivilegeDao groupprivilegeDao;
	
	@Autowired
	private UsergroupDao usergroupDao;
	
	

	
	@Override
	public Powergroup get(int pgid) {
		return powergroupDao.get(pgid);
	}

	@Override
	public Powergroup getByPgno(String pgno) {
		return powergroupDao.getByPgno(pgno);
	}

	@Override
	public List<Powergroup> getAll() {
		return powergroupDao.getAll();
	}

	@Override
	public int insert(Powergroup powergroup) {
		return powergroupDao.insert(powergroup);
	}

	@Override
	public int insertSelective(Powergroup powergroup) {
		return powergroupDao.insertSelective(powergroup);
	}

	@Override
	public int update(Powergroup powergroup) {
		return powergroupDao.update(powergroup);
	}

	@Override
	public int updateSelective(Powergroup powergroup) {
		return powergroupDao.updateSelective(powergroup);
	}
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Powergroup> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		
		// The caller's conditions map is changed in place. The count query runs first and is
		// stored in the pager, so the caller has the total row count along with the one page that
		// is returned.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = powergroupDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);

		List<Powergroup> list = powergroupDao.searchPage(conditions);
		
		return list;
	}

	@Override
	public int setEnable(int pgid) {
		return powergroupDao.setEnable(pgid);
	}

	@Override
	public int setDisable(int pgid) {
		return powergroupDao.setDisable(pgid);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public int delete(int pgid) {
		// Deletion is refused with -1 while any Usergroup still references this pgid.
		List<Usergroup> list = usergroupDao.getByPgid(pgid);
		if(list!=null&&list.size()>0){
			return -1;
		}
		Powergroup powergroup = powergroupDao.get(pgid);
		// A group with status 1 returns 4 and nothing is deleted.
		if(powergroup!=null&&powergroup.getStatus() == 1){
			return 4;
		}else{
			// The privilege rows go before the group row. If get returned null, the else branch
			// below falls through to logicDel.
			groupprivilegeDao.deleteByPgid(pgid);
			// With isdownload 0 the row is physically deleted; any other value, or a missing
			// group, gets a logical delete instead.
			if(powergroup!=null&&powergroup.getIsdownload()==0){
				return powergroupDao.delete(pgid);
			}else{
				return powergroupDao.logicDel(pgid);
			}
		}
		
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public int create(Powergroup powergroup,List<Groupprivilege> groupprivilegeList) {
		Map<String,Object> map = new HashMap<String, Object>();
		// Integer.valueOf throws NumberFormatException for a non-numeric pgno. A value of "0" is
		// rejected with 4.
		int pgno = Integer.valueOf(powergroup.getPgno());
		if(pgno == 0){
			return 4;
		}
		map.put("pgno", pgno);
		// Any match on the number returns 2. A match on the name below returns 3.
		List<Powergroup> list = powergroupDao.getBystatus(map);
		if(list!=null&&list.size()>0){
			return 2;
		}
		map.clear();
		map.put("pgname", powergroup.getPgname());
		List<Powergroup> pglist = powergroupDao.getBystatus(map);
		if(pglist != null &&pglist.size()>0){
			return 3;
		}
		// The stored number is zero-padded to three digits, for example 7 becomes "007", while
		// 1234 stays "1234".
		powergroup.setPgno(String.format("%03d", pgno));
		int result = powergroupDao.insert(powergroup);
		for(Groupprivilege item:groupprivilegeList){
			// Each privilege is linked to the pgid that powergroup holds after the insert.
			item.setPgid(powergroup.getPgid());
			groupprivilegeDao.insert(item);
		}
		return result;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public int edit(Powergroup powergroup,List<Groupprivilege> groupprivilegeList) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("pgid", powergroup.getPgid());
		int pgno = Integer.valueOf(powergroup.getPgno());
		if(pgno == 0){
			return 4;
		}
		map.put("pgno", pgno);
		List<Powergroup> list = powergroupDao.getBystatus(map);
		// Only the first match is examined. A matching number with status 2 returns 1, and any
		// other status returns 2.
		if(list!=null&&list.size()>0&&list.get(0).getStatus() == 2){
			return 1;
		}else if(list!=null&&list.size()>0&&list.get(0).getStatus() != 2){
			return 2;
		}
		map.clear();
		map.put("pgid", powergroup.getPgid());
		map.put("pgname", powergroup.getPgname());
		List<Powergroup> pglist = powergroupDao.getBystatus(map);
		// The name check works the same way, returning 1 for status 2 and 3 otherwise.
		if(pglist != null &&pglist.size()>0&&pglist.get(0).getStatus() == 2){
			return 1;
		}else if(pglist != null &&pglist.size()>0&&pglist.get(0).getStatus() != 2){
			return 3;
		}
		powergroup.setPgno(String.format("%03d", pgno));
		int result = powergroupDao.update(powergroup);
		
		// The privilege set is replaced as a whole: all existing rows for the pgid are deleted,
		// then the given items are inserted.
		groupprivilegeDao.deleteByPgid(powergroup.getPgid());
		for(Groupprivilege item:groupprivilegeList){
			groupprivilegeDao.insert(item);
		}
		
		return result;
	}

	@Override
	public List<Groupprivilege> getByPgid(int pgid) {
		return groupprivilegeDao.getByPgid(pgid);
	}

	@Override
	public String getMaxpgno() {
		return powergroupDao.getMaxpgno();
	}


}
