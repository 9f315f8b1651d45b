/*
 * Spring service bean for PrinterinfotypedishesService that only holds an autowired
 * PrinterinfotypedishesDao and declares no methods.
 */
package com.norsavan.impl;

import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.service.PrinterinfotypedishesService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrinterinfotypedishesServiceImpl implements PrinterinfotypedishesService {

	@Autowired
	private PrinterinfotypedishesDao printerinfotypedishesDao;

}
