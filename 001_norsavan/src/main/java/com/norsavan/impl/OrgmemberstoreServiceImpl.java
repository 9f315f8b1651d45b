/*
 * Keeps one member-store link per organization, keyed by ognid. save inserts when no row exists
 * for the ognid. It updates when the stored memberstoreid or acewillparamid differs, and returns 1
 * without writing when both already match.
 */
package com.norsavan.impl;

import com.norsavan.dao.OrgmemberstoreDao;
import com.norsavan.model.Orgmemberstore;
import com.norsavan.service.OrgmemberstoreService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import java.util.Objects;

@Service
public class OrgmemberstoreServiceImpl implements OrgmemberstoreService {
    @Autowired
    private OrgmemberstoreDao orgmemberstoreDao;

    /**
     * getByOgnid
     *
     * @param ognid
     * @return
     */
    @Override
    public Orgmemberstore getByOgnid(int ognid) {
        return this.orgmemberstoreDao.getByOgnid(ognid);
    }

    /**
     * save
     *
     * @param orgmemberstore
     * @return
     */
    @Override
    public int save(Orgmemberstore orgmemberstore) {
        int result = 0;

        Orgmemberstore os = this.orgmemberstoreDao.getByOgnid(orgmemberstore.getOgnid());
        if (os != null) {
            // memberstoreid must be non-null to count as unchanged, while acewillparamid is
            // compared with Objects.equals so two nulls match; for example, stored 5/null against
            // incoming 5/null returns 1 and writes nothing.
            if (os.getMemberstoreid() != null && os.getMemberstoreid().equals(orgmemberstore.getMemberstoreid()) && Objects.equals(os.getAcewillparamid(), orgmemberstore.getAcewillparamid())) {
                result = 1;
            } else {
                result = this.orgmemberstoreDao.update(orgmemberstore);
            }

        } else {
            result = this.orgmemberstoreDao.insert(orgmemberstore);
        }
        return result;
    }

}
