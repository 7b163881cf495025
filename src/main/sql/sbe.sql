-- Sample database for the reader, written for this project.
-- The build turns it into sbe.sqlite with sqlite3 and splits that into the assets xaa ... xar.
PRAGMA user_version = 3;
CREATE VIRTUAL TABLE sbe USING fts3(vol, book, num, text);
CREATE TABLE arabictable (text);
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (1, 1, 1, 1, 'Volume 1, Book 1, Number 1:
Sample text one. A teacher spoke about patience and honest work in the market.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (2, 1, 1, 2, 'Volume 1, Book 1, Number 2:
Sample text two. A traveller asked the way and was shown the road at dawn.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (3, 1, 1, 3, 'Volume 1, Book 1, Number 3:
Sample text three. The students sat in a circle and wrote down what they learned.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (4, 1, 1, 4, 'Volume 1, Book 1, Number 4:
Sample text four. A neighbour brought water to a sick man and showed patience.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (5, 1, 2, 7, 'Volume 1, Book 2, Number 7:
Sample text five. Removing a stone from the road is a good deed.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (6, 1, 2, 8, 'Volume 1, Book 2, Number 8:
Sample text six. The people met for prayer and gave charity after it.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (7, 1, 2, 9, 'Volume 1, Book 2, Number 9:
Sample text seven. Wish for your neighbour what you wish for yourself.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (8, 1, 2, 10, 'Volume 1, Book 2, Number 10:
Sample text eight. Keep your words kind and your hands from harm.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (9, 1, 3, 56, 'Volume 1, Book 3, Number 56:
Sample text nine. Seeking knowledge is a duty, said the scholar after prayer.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (10, 1, 3, 57, 'Volume 1, Book 3, Number 57:
Sample text ten. Make things easy for people and give them good news.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (11, 1, 3, 58, 'Volume 1, Book 3, Number 58:
Sample text eleven. Answers given without knowledge lead people astray.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (12, 2, 13, 1, 'Volume 2, Book 13, Number 1:
Sample text twelve. On the festival day the people walked out before the sermon.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (13, 2, 13, 2, 'Volume 2, Book 13, Number 2:
Sample text thirteen. Bread and dates were shared as charity that morning.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (14, 2, 13, 3, 'Volume 2, Book 13, Number 3:
Sample text fourteen. The people spoke the takbir on the way back home.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (15, 2, 24, 500, 'Volume 2, Book 24, Number 500:
Sample text fifteen. A kind word counts as charity, and so does a smile.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (16, 2, 24, 501, 'Volume 2, Book 24, Number 501:
Sample text sixteen. Giving water to the thirsty is charity as well.');
INSERT INTO sbe (rowid, vol, book, num, text) VALUES (17, 2, 24, 502, 'Volume 2, Book 24, Number 502:
Sample text seventeen. The giving hand is better, and charity leaves wealth whole.');
INSERT INTO arabictable (rowid, text) VALUES (1, 'نَصٌّ تَجْرِيبِيٌّ أَوَّلُ');
INSERT INTO arabictable (rowid, text) VALUES (2, 'نَصٌّ تَجْرِيبِيٌّ ثَانٍ');
INSERT INTO arabictable (rowid, text) VALUES (5, 'نَصٌّ تَجْرِيبِيٌّ خَامِسٌ');
INSERT INTO arabictable (rowid, text) VALUES (8, 'نَصٌّ تَجْرِيبِيٌّ ثَامِنٌ');
INSERT INTO arabictable (rowid, text) VALUES (12, 'نَصٌّ تَجْرِيبِيٌّ');
INSERT INTO arabictable (rowid, text) VALUES (15, 'نَصٌّ تَجْرِيبِيٌّ');
