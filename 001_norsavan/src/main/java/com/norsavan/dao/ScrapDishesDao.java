package com.norsavan.dao;

import com.norsavan.model.ScrapDish;
import java.util.List;

public interface ScrapDishesDao {

    List<ScrapDish> getDataToCloud();

    void changeUploadStatus(List<Object> arg0);
}
