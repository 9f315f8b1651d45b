/*
 * Registers a Spring service bean for TakeoutfoodbilldetailedService; the class declares no
 * members.
 */
package com.norsavan.impl;

import com.norsavan.service.TakeoutfoodbilldetailedService;

import org.springframework.stereotype.Service;

@Service
public class TakeoutfoodbilldetailedServiceImpl implements TakeoutfoodbilldetailedService {
}
